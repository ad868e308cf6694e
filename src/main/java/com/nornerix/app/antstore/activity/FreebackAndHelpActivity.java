/*
 * Help and feedback page. On open it loads the common questions, and the commit button sends the
 * typed feedback. Both requests go through post, which tells the replies apart by whether they
 * carry a data array. A data reply adds one question-and-answer view per entry. Any other reply
 * toasts its msg and clears the input when flag is 1.
 */
package com.nornerix.app.antstore.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.utils.CustomRequest;
import com.nornerix.app.antstore.utils.Utils;
import com.nornerix.app.antstore.utils.VolleyErrorHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 帮助与反馈: 常见问题列表和意见反馈
 */
public class FreebackAndHelpActivity extends BaseActivity {
    /**
     * Feedback text; cleared only after a reply with flag 1.
     */
    private EditText et_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_freeback_and_help);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_commit).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("帮助与反馈");
        et_content = (EditText) findViewById(R.id.et_content);
        // The help list needs no parameters, so an empty map is sent.
        post("http://api.store.example//user/GetHelpList", new HashMap<String, String>());
    }

    @Override
    public void onClick(View v) {
        // Any click other than commit, such as back, goes to BaseActivity.
        if (v.getId() != R.id.btn_commit) {
            super.onClick(v);
        } else if (TextUtils.isEmpty(et_content.getText().toString())) {
            Utils.showToast(getContext(), "请输入反馈内容");
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("memberid", "" + Utils.getLoginId(getContext()));
            params.put("content", et_content.getText().toString());
            // The text is read a second time here, so whatever is in the field at send time is
            // posted.
            post("http://api.store.example//user/AddFeedBack", params);
        }
    }

    /** 问题列表的回复带data, 反馈的回复带msg */
    private void post(String url, HashMap<String, String> params) {
        CustomRequest request = new CustomRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                try {
                    // The reply type is chosen by the presence of data, not by which URL was
                    // called.
                    if (response.has("data")) {
                        showHelp(response.getJSONArray("data"));
                    } else {
                        Utils.showToast(getContext(), response.getString("msg"));
                        // The input is cleared only on flag 1, so after a failure the user can
                        // resend the same text.
                        if (response.getInt("flag") == 1) {
                            et_content.setText("");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Utils.showToast(getContext(), VolleyErrorHelper.getMessage(error, getContext()));
            }
        });
        dialog.show();
        MineApplication.getInstance().addToRequestQueue(request, getClass().getName());
    }

    /**
     * Adds rows to ll_help and never clears it, so each data reply appends to what is already
     * shown.
     */
    private void showHelp(JSONArray questions) throws JSONException {
        LinearLayout ll_help = (LinearLayout) findViewById(R.id.ll_help);
        // A JSONException partway through stops the loop, keeping the rows already added.
        for (int i = 0; i < questions.length(); i++) {
            View item = getLayoutInflater().inflate(R.layout.item_help, ll_help, false);
            ((TextView) item.findViewById(R.id.tv_title)).setText(questions.getJSONObject(i).getString("Question"));
            ((TextView) item.findViewById(R.id.tv_details)).setText(questions.getJSONObject(i).getString("Answer"));
            ll_help.addView(item);
        }
    }
}
