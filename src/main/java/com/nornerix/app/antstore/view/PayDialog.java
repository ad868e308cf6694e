/*
 * Dialog offering three choices, each wired in onCreate to its own text view. A tap closes the
 * dialog, then calls the matching first, second or third method of the listener, if one is set.
 * The listener can come from the constructor or from setDialogInterface, and is read at tap time.
 */
package com.nornerix.app.antstore.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nornerix.app.antstore.R;

/**
 * PayDialog
 */
public class PayDialog extends Dialog {
    private TextView tv_first;
    private TextView tv_second;
    private TextView tv_third;
    private DialogButtonOnClickListener dialogInterface;

    public interface DialogButtonOnClickListener {
        void first();

        void second();

        void third();
    }

    public void setDialogInterface(DialogButtonOnClickListener dialogInterface) {
        this.dialogInterface = dialogInterface;
    }


    public PayDialog(Context context) {
        super(context);
    }


    public PayDialog(Context context, int theme) {
        super(context, theme);
    }


    /**
     * Uses the app's myDialog style; the other two constructors leave the listener null until
     * setDialogInterface is called.
     */
    public PayDialog(Context context, DialogButtonOnClickListener dialogInterface) {
        super(context, R.style.myDialog);
        this.dialogInterface = dialogInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_pay_dialog);
        tv_first = (TextView) findViewById(R.id.tv_first);
        tv_second = (TextView) findViewById(R.id.tv_second);
        tv_third = (TextView) findViewById(R.id.tv_third);

        tv_first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss runs before the callback, so the dialog is already closing when the
                // chosen action starts.
                dismiss();
                if (dialogInterface != null) {
                    dialogInterface.first();
                }
            }
        });

        tv_second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (dialogInterface != null) {
                    dialogInterface.second();
                }
            }
        });

        tv_third.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (dialogInterface != null) {
                    dialogInterface.third();
                }
            }
        });
        // Touching outside cancels the dialog and calls none of the three methods.
        setCanceledOnTouchOutside(true);
    }

}
