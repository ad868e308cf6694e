/*
 * Collects a star rating and text review for one item of an order and submits it. onCreate reads
 * the order, good and order-detail IDs from the launching intent. Tapping commit checks that the
 * text is not empty, posts all the values with the member ID, and on a Flag of 1 returns RESULT_OK
 * to the caller and closes.
 */
package com.nornerix.app.antstore.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.utils.CustomRequest;
import com.nornerix.app.antstore.utils.Utils;
import com.nornerix.app.antstore.utils.VolleyErrorHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品评价
 */
public class GoodEvaluateActivity extends BaseActivity {

    EditText evaluate_content;
    RatingBar rb_bar;
    /**
     * The three IDs arrive as string extras and are sent back unchanged in the request.
     */
    String OrderID;
    String GoodID;
    String OrderDetailID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_evaluate);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_commit).setOnClickListener(this);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("评价商品");
        rb_bar = (RatingBar) findViewById(R.id.rb_bar);
        evaluate_content = (EditText) findViewById(R.id.evaluate_content);
        // getStringExtra returns null for an absent extra, and the "" + concatenation below then
        // sends the text "null".
        OrderID = getIntent().getStringExtra("OrderID");
        GoodID = getIntent().getStringExtra("GoodID");
        OrderDetailID = getIntent().getStringExtra("OrderDetailID");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_commit:
                String evaluate_content_str = evaluate_content.getText().toString();
                // Only a zero-length text is rejected; text made only of spaces passes the check.
                if (evaluate_content_str.isEmpty()) {
                    Utils.showToast(getApplicationContext(), "请输入评价内容!");
                } else {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("memberid", "" + Utils.getLoginId(getContext()));
                    params.put("OrderID", "" + OrderID);
                    params.put("GoodID", "" + GoodID);
                    params.put("OrderDetailID", "" + OrderDetailID);
                    // The rating is truncated to an int, so 3.5 stars is sent as 3.
                    params.put("EvaluationScore", "" + (int) rb_bar.getRating());
                    params.put("EvaluationContent", evaluate_content_str);

                    CustomRequest customRequest = new CustomRequest(Request.Method.POST, "http://api.service.example//order/addeval", params, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            try {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                // The response uses the capitalised "Flag" key; any other value
                                // dismisses the dialog with no message and the screen stays open.
                                if (jsonObject.getInt("Flag") == 1) {
                                    Utils.showToast(getApplicationContext(), "评价成功");
                                    // RESULT_OK lets the launching screen know the review was
                                    // stored.
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // Network or server errors are turned into readable text by
                            // VolleyErrorHelper and shown as a toast.
                            Utils.showToast(getApplicationContext(), VolleyErrorHelper.getMessage(volleyError, getApplicationContext()));
                        }
                    });
                    // The dialog is shown before queueing and cleared by whichever callback runs.
                    dialog.show();
                    MineApplication.getInstance().addToRequestQueue(customRequest, getClass().getName());
                }
                break;
        }
    }
}
