/*
 * Subclasses FragmentTabHost and only passes its XML inflation constructor's context and
 * attributes to the superclass.
 */
package com.nornerix.app.antstore.view;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

/**
 * 首页底部的标签栏
 */
public class TabFragment extends FragmentTabHost {

    public TabFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
