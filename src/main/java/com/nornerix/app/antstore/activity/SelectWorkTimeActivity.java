/*
 * Edits business hours as a start and an end time using one popup TimePicker shared by both
 * fields. The popup is built once in onCreate. Tapping a time field opens it and records that
 * field as target_tv, and OK writes the picked time there. A "time" extra in "begin-end" form
 * pre-fills the fields. The action button returns them joined the same way with result code 11.
 */
package com.nornerix.app.antstore.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.nornerix.app.antstore.R;

public class SelectWorkTimeActivity extends BaseActivity {
    private TextView target_tv;
    private TextView select_begin_time, select_finish_time;
    private TextView select_date_ok, select_date_canel;
    private View Pv;
    private PopupWindow buy_date_Pw;
    private TimePicker timePicker;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_work_time);
        // Built before the click listeners are set, because showSelectioDatePOP uses buy_date_Pw
        // without a null check.
        selectionDatePOP(R.layout.select_time_pop_main_layout);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.select_begin_time).setOnClickListener(this);
        findViewById(R.id.select_finish_time).setOnClickListener(this);
        findViewById(R.id.tv_action).setOnClickListener(this);
        select_begin_time = (TextView) findViewById(R.id.select_begin_time);
        select_finish_time = (TextView) findViewById(R.id.select_finish_time);
        // The extra must contain a '-', since split[1] is read. Example: "08 : 00-22 : 00" fills
        // "08 : 00" and "22 : 00".
        if (getIntent().hasExtra("time")){
            String time=getIntent().getStringExtra("time");
           String []split= time.split("-");
            select_begin_time.setText(split[0]);
            select_finish_time.setText(split[1]);
        }
        ((TextView) findViewById(R.id.tv_title)).setText("营业时间管理");
        ((TextView) findViewById(R.id.tv_action)).setText("确定");
    }
    /**
     * target_tv records which field the popup fills, so OK writes to the field that opened it.
     */
    private void showSelectioDatePOP(TextView tv_date) {
        // A second tap while the popup is open is ignored and does not retarget target_tv.
        if (!buy_date_Pw.isShowing()) {
            buy_date_Pw.showAtLocation(tv_date, Gravity.BOTTOM, 0, 0);
            target_tv = tv_date;
        }
    }
    private void selectionDatePOP(int viewID) {
        LayoutInflater myinflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Pv = myinflater.inflate(viewID, null);
        // The popup spans the full width and is as tall as its content; it is shown along the
        // bottom of the screen.
        buy_date_Pw = new PopupWindow(Pv, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        buy_date_Pw.setBackgroundDrawable(getResources().getDrawable(R.drawable.fullscreen_share_bg));
        // With a background drawable set, touches outside the popup can dismiss it.
        buy_date_Pw.setOutsideTouchable(true);
        buy_date_Pw.setAnimationStyle(R.style.AnimTop2);
        select_date_ok = (TextView) Pv.findViewById(R.id.select_date_ok);
        select_date_canel = (TextView) Pv.findViewById(R.id.select_date_canel);
        timePicker= (TimePicker) Pv.findViewById(R.id.time_picker);

        select_date_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed first, then the time goes to whichever field opened it.
                buy_date_Pw.dismiss();
                StringBuffer sb=new StringBuffer();
                // Pads hour and minute to two digits from the picker's 0–23 hour. Example: 9:05 →
                // "09 : 05".
                sb.append(String.format("%02d : %02d", timePicker.getCurrentHour(), timePicker.getCurrentMinute()));
                target_tv.setText(sb);
            }
        });
        select_date_canel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the popup and leaves the target field's text unchanged.
                buy_date_Pw.dismiss();
            }
        });
        buy_date_Pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Log.i("----", "onDismiss");
            }
        });
        buy_date_Pw.update();
        buy_date_Pw.setTouchable(true);
        // Focusable, so the popup takes key input and Back closes it before it reaches the
        // activity.
        buy_date_Pw.setFocusable(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.iv_back:
                // Back leaves without setting a result, so the caller gets no "time" extra.
                finish();
                break;
            case R.id.tv_action:
                intent=new Intent();
                // Joined with '-' in the same form onCreate splits. Example: "09 : 00" and "21 :
                // 30" give "09 : 00-21 : 30".
                intent.putExtra("time",select_begin_time.getText().toString()+"-"+select_finish_time.getText().toString());

                // The result code is 11 rather than RESULT_OK, so a caller must test for 11 to
                // read the "time" extra.
                setResult(11,intent);
                finish();
                break;
            case R.id.select_begin_time:
                showSelectioDatePOP(select_begin_time);
                break;
            case R.id.select_finish_time:
                showSelectioDatePOP(select_finish_time);
                break;
        }
    }
}
