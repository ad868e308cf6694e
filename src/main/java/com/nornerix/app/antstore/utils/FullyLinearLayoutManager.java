/*
 * Vertical list layout manager with auto-measure turned on, so a wrap_content list measures to the
 * height of all its items.
 */
package com.nornerix.app.antstore.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 按全部子项测量高度的列表(嵌在ScrollView里)
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context) {
        super(context);
        setAutoMeasureEnabled(true);
    }
}
