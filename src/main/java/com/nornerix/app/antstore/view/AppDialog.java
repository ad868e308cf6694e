/*
 * Message dialog with a required confirm button, an optional title and an optional cancel button.
 * The constructors only store the texts and the listener. The layout is inflated and filled in
 * onCreate, which the framework runs when the dialog is first shown. The four-argument constructor
 * passes a null cancel text, which gives a single-button dialog.
 */
package com.nornerix.app.antstore.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nornerix.app.antstore.R;

/**
 * 提示对话框: 标题(可无), 内容, 确定按钮和可选的取消按钮
 */
public class AppDialog extends Dialog {
    private final String titleStr, messageStr, confirmStr, cancelStr;
    private final DialogButtonOnClickListener dialogInterface;

    public interface DialogButtonOnClickListener {
        void clickconfirm();

        void clickcancel();
    }

    public AppDialog(Context context, String titleStr, String messageStr, String confirmStr,
                     DialogButtonOnClickListener dialogInterface) {
        this(context, titleStr, messageStr, confirmStr, null, dialogInterface);
    }

    public AppDialog(Context context, String titleStr, String messageStr, String confirmStr, String cancelStr,
                     DialogButtonOnClickListener dialogInterface) {
        super(context, R.style.myDialog);
        this.titleStr = titleStr;
        this.messageStr = messageStr;
        this.confirmStr = confirmStr;
        this.cancelStr = cancelStr;
        this.dialogInterface = dialogInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_app_dialog);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        TextView tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        TextView tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        ((TextView) findViewById(R.id.tv_msg)).setText(messageStr);
        // The title is hidden when its text is null or empty.
        if (null == titleStr || titleStr.length() < 1) {
            tv_title.setVisibility(View.GONE);
        } else {
            tv_title.setText(titleStr);
        }
        tv_confirm.setText(confirmStr);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss runs before the callback, so the callback can show another dialog
                // without this one still on screen.
                dismiss();
                // The listener is optional; when it is null, the buttons only close the dialog.
                if (dialogInterface != null) {
                    dialogInterface.clickconfirm();
                }
            }
        });
        // Only null hides the cancel button; an empty string still shows it, with no text.
        if (cancelStr == null) {
            tv_cancel.setVisibility(View.GONE);
        } else {
            tv_cancel.setText(cancelStr);
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (dialogInterface != null) {
                        dialogInterface.clickcancel();
                    }
                }
            });
        }
    }
}
