/*
 * Button that asks for a verification code and then counts down. Clicking always runs the callback
 * first. It then starts a 60-second lock only if the phone field holds a valid mobile number. The
 * timer updates the label each second and re-enables the button when done. setCheckView must be
 * called before the first click.
 */
package com.nornerix.app.antstore.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.nornerix.app.antstore.utils.Utils;

/**
 * 获取验证码按钮: 点击时回调发送验证码, 手机号正确时60秒内不能再点
 */
public class CheckCodeButton extends Button implements View.OnClickListener {
    private EditText checkView;
    private OnCheckCodeButtonClick onCheckCodeButtonClick;
    /**
     * One timer per button, ticking every 1000 ms for 60000 ms; with 45300 ms left, the label
     * shows 45.
     */
    private final CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            setText("重新发送(" + millisUntilFinished / 1000 + ")");
        }

        @Override
        public void onFinish() {
            setEnabled(true);
            setText("获取验证码");
        }
    };

    public interface OnCheckCodeButtonClick {
        void onClick();
    }

    public CheckCodeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The button listens to itself, so another setOnClickListener call would replace this
        // logic.
        setOnClickListener(this);
    }

    public void setCheckView(EditText checkView) {
        this.checkView = checkView;
    }

    public void setOnSendCheckCodeButtonClick(OnCheckCodeButtonClick onCheckCodeButtonClick) {
        this.onCheckCodeButtonClick = onCheckCodeButtonClick;
    }

    @Override
    public void onClick(View v) {
        if (onCheckCodeButtonClick != null) {
            onCheckCodeButtonClick.onClick();
        }
        if (Utils.isMobileNO(checkView.getText().toString())) {
            setEnabled(false);
            timer.start();
        }
    }
}
