/*
 * Dialog showing one message with one confirm button. The constructor stores the message and
 * onCreate puts it into the layout. Pressing the button closes the dialog, then notifies the
 * optional listener.
 */
package com.nornerix.app.antstore.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nornerix.app.antstore.R;

/**
 * 单个按钮的Dialog
 */
public class SingleBottonDialog extends Dialog {

    private String msg;

    public interface OnDialogDismissListener {
        void onDialogDismissListener();
    }

    /**
     * Only the button handler calls this listener, so closing the dialog any other way does not
     * notify it; it may be null.
     */
    OnDialogDismissListener onDialogDismissListener;

    public SingleBottonDialog(Context context, String msg) {
        super(context, R.style.myDialog);
        this.msg = msg;
    }

    public SingleBottonDialog(Context context, String msg, OnDialogDismissListener onDialogDismissListener) {
        super(context, R.style.myDialog);
        this.msg = msg;
        this.onDialogDismissListener = onDialogDismissListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dailog_single_button);
        // The text comes from msg as stored by the constructor, since the view exists only once
        // the layout is set above.
        TextView tv_msg = (TextView) findViewById(R.id.tv_msg);
        tv_msg.setText(msg);

        findViewById(R.id.btn_comfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onDialogDismissListener != null) {
                    onDialogDismissListener.onDialogDismissListener();
                }

            }
        });

    }
}
