/*
 * Dialog with a title, an editable text field, a confirm button and a cancel icon. The
 * constructors only store the title, confirm text, initial content and listener. The views are
 * looked up and filled in onCreate, which runs when the dialog is first created. Confirm calls the
 * listener without closing the dialog, while the cancel icon closes it without calling the
 * listener.
 */
package com.nornerix.app.antstore.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornerix.app.antstore.R;

/**
 * NewClassDialog ,创建分组
 */
public class NewClassDialog extends Dialog {
    private TextView btn_confirm;
    private EditText tv_content;
    private TextView tv_title;
    private ImageView iv_cancel;
    View view;
    private String titleStr;
    private String confirmStr;
    private String contentStr;
    /**
     * Read at click time, so it may be set through setDialogInterface any time before confirm is
     * pressed; if it is null, confirm does nothing.
     */
    private DialogButtonOnClickListener dialogInterface;

    public interface DialogButtonOnClickListener {
        void clickconfirm();
    }

    public void setDialogInterface(DialogButtonOnClickListener dialogInterface) {
        this.dialogInterface = dialogInterface;
    }

    /**
     * tv_content is assigned only in onCreate, so this getter and the two methods below throw
     * NullPointerException if called before the dialog has been created.
     */
    public String getTv_content() {
        return tv_content.getText().toString();
    }

    public void setTv_content(String content) {
        tv_content.setText(content);
    }

    /**
     * Switches the field to numeric input; like the setter above, it needs onCreate to have run.
     */
    public void setEdtextTYPE() {
        tv_content.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    /**
     * Leaves the title, confirm text, content and listener null; of these, only the listener can
     * be supplied later, through setDialogInterface.
     */
    public NewClassDialog(Context context) {
        super(context);
    }


    public NewClassDialog(Context context, int theme) {
        super(context, theme);
    }

    public NewClassDialog(Context context, int theme, String titleStr,
                          String confirmStr) {
        super(context, theme);
        this.titleStr = titleStr;
        this.confirmStr = confirmStr;

    }

    public NewClassDialog(Context context, int theme, String titleStr,
                          String confirmStr,
                          DialogButtonOnClickListener dialogInterface) {
        super(context, theme);
        this.titleStr = titleStr;
        this.confirmStr = confirmStr;
        this.dialogInterface = dialogInterface;
    }

    /**
     * Uses the app's myDialog style instead of a caller-given theme; contentStr stays null here.
     */
    public NewClassDialog(Context context, String titleStr, String confirmStr,
                          DialogButtonOnClickListener dialogInterface) {
        super(context, R.style.myDialog);
        this.titleStr = titleStr;
        this.confirmStr = confirmStr;
        this.dialogInterface = dialogInterface;
    }

    public NewClassDialog(Context context, String titleStr, String contentStr, String confirmStr,
                          DialogButtonOnClickListener dialogInterface) {
        super(context, R.style.myDialog);
        this.titleStr = titleStr;
        this.confirmStr = confirmStr;
        this.contentStr = contentStr;
        this.dialogInterface = dialogInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_new_class_dialog);
        btn_confirm = (TextView) findViewById(R.id.tv_confirm);
        tv_content = (EditText) findViewById(R.id.tv_content);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_cancel = (ImageView) findViewById(R.id.iv_cancel);

        tv_content.setText(contentStr);
        // A null or empty title hides the title view and centers the content text instead.
        if (null == titleStr || titleStr.length() < 1) {
            tv_title.setVisibility(View.GONE);
            tv_content.setGravity(Gravity.CENTER);
        } else {
            tv_title.setText(titleStr);
        }

        btn_confirm.setText(confirmStr);

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogInterface != null) {
                    dialogInterface.clickconfirm();
                }
            }
        });

        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Touching outside cancels the dialog which, like the cancel icon, does not call the
        // listener.
        setCanceledOnTouchOutside(true);
    }

}
