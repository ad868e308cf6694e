/*
 * Spinner-only dialog that touches outside do not close, though the back key still can.
 */
package com.nornerix.app.antstore.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.nornerix.app.antstore.R;

/**
 * 加载中的转圈对话框
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.myDialog);
        setContentView(new ProgressBar(context));
        setCanceledOnTouchOutside(false);
    }
}
