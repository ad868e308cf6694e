/*
 * Lists the logged-in member's bank cards, fetched by a POST request, and lets the user either
 * pick a card or delete one. Picking a card puts its fields into a result intent and finishes with
 * RESULT_OK. Deleting goes through the adapter's child-view callback, sends a delete request and,
 * on success, refetches the list through init(). init() also runs from onRestart, so coming back
 * from AddBankActivity reloads the list. Each request shows the inherited dialog before it is
 * queued and dismisses it in both callbacks.
 */
package com.nornerix.app.antstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.adapter.BankListAdapter;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.utils.CustomRequest;
import com.nornerix.app.antstore.utils.Utils;
import com.nornerix.app.antstore.utils.VolleyErrorHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行卡列表
 */
public class BankListActivity extends BaseActivity {

    BankListAdapter adapter;
    ListView lv_list;
    JSONArray array;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banklist);
        /**
         * 事件
         */
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_go).setOnClickListener(this);//立即添加

        ImageView iv_action = (ImageView) findViewById(R.id.iv_action);
        iv_action.setOnClickListener(this);
        // Padding is in pixels, 10 on each side.
        iv_action.setPadding(10, 10, 10, 10);
        iv_action.setImageResource(R.mipmap.add_alipay_account);//添加图片
        ((TextView) findViewById(R.id.tv_title)).setText("银行卡管理");
        initView();

    }

    /**
     * 界面初始化
     */
    private void initView() {
        ((TextView) findViewById(R.id.tv_no_content_note)).setText("您还没有银行卡账户,快去添加吧!");
        ((TextView) findViewById(R.id.tv_go)).setText("去添加  >>");
        lv_list = (ListView) findViewById(R.id.lv_bankList);
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row's item is cast to JSONObject. The adapter is only assigned after a
                // non-empty response, which is also when the list first has rows to click.
                JSONObject object = (JSONObject) adapter.getItem(position);
                try {

                    String bankName = object.getString("BankName");//银行名
                    int bankType = object.getInt("BankType");
                    String bankCardID = object.getString("BankCardID");
                    Intent intent = new Intent();
                    intent.putExtra("bankName", bankName);
                    intent.putExtra("bankType", bankType);
                    intent.putExtra("bankCardID", bankCardID);
                    // ID is sent as a String extra, so 12 becomes "12", while bankType stays an
                    // int; the receiver must read them with getStringExtra and getIntExtra
                    // respectively.
                    intent.putExtra("ID", object.getInt("ID") + "");
                    Utils.sysout(bankCardID);
                    setResult(RESULT_OK, intent);
                    finish();
                } catch (JSONException e) {
                    // A missing key or a wrong type in the item leaves the activity open with no
                    // result set.
                    e.printStackTrace();
                }
            }
        });
        init();
    }


    /**
     * 从添加银行卡界面返回时重新加载数据
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs only when the activity comes back from being stopped, so the first fetch
        // made from initView is not repeated.
        init();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * 网络连接 获取用户的数据
     */
    public void init() {
        HashMap<String, String> params = new HashMap<>();
        // The login id is sent as a string under the lowercase key memberid, while the delete
        // request below uses MemberID.
        params.put("memberid", Utils.getLoginId(this) + "");

        CustomRequest reuquest = new CustomRequest(Request.Method.POST, "https://api.shop.example//borrow/getbankcardlist", params

                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // The dialog is dismissed before parsing, so a malformed response cannot leave it
                // showing.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                try {
                    // A missing data key throws JSONException, which is caught below and leaves
                    // the list and the no-content view unchanged.
                    array = jsonObject.getJSONArray("data");

                    if (array.length() == 0) {
                        findViewById(R.id.no_content).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.no_content).setVisibility(View.GONE);
                    }
                    // On an empty array the adapter is not replaced, so the list keeps its
                    // previous adapter. After the last card is deleted, that is the old adapter
                    // with the row already removed.
                    if (array != null && array.length() > 0) {
                        adapter = new BankListAdapter(BankListActivity.this, array);
                        // Routes the adapter's child-view clicks, such as tv_delete, to
                        // onItemChildViewClickListener.
                        adapter.setOnItemChildViewClick(BankListActivity.this);

                        lv_list.setAdapter(adapter);
                    } else {
                        Utils.showToast(BankListActivity.this, "没有银行卡信息");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Utils.showToast(BankListActivity.this, VolleyErrorHelper.getMessage(volleyError, BankListActivity.this));
            }
        });
        dialog.show();
        // In Volley, the tag lets queued requests be cancelled as a group.
        MineApplication.getInstance().addToRequestQueue(reuquest, TAG);
    }


    @Override
    public void onClick(View v) {
    switch (v.getId()){
        case R.id.iv_back:
            finish();
            break;
        // iv_action falls through to tv_go, so both open AddBankActivity. It is started without
        // asking for a result, and the list refreshes through onRestart when the user comes back.
        case R.id.iv_action://添加银行卡
        case R.id.tv_go://去添加
            Intent intent = new Intent(this, AddBankActivity.class);
            startActivity(intent);
            break;
    }
    }


    /**
     * Only tv_delete is handled; other child-view ids do nothing. position is final because the
     * response listener uses it later to remove the row.
     */
    @Override
    public void onItemChildViewClickListener(int vid, final int position) {

        try {
            final JSONObject object = (JSONObject) adapter.getItem(position);
            switch (vid) {
                case R.id.tv_delete:
                    HashMap<String, String> params = new HashMap<>();
                    params.put("MemberID", Utils.getLoginId(getContext()) + "");
                    // If ID is missing, getInt throws before any request is sent, and the outer
                    // catch only logs it.
                    params.put("ID", object.getInt("ID") + "");

                    CustomRequest request = new CustomRequest(Request.Method.POST, "https://api.shop.example//borrow/bankcarddelete", params

                            , new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            try {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                // flag 1 means success; any other value shows the server's msg and
                                // keeps the row.
                                if (jsonObject.getInt("flag") == 1) {
                                    Utils.showToast(getApplicationContext(), "删除成功");
                                    // The row is removed at once, then init() refetches the whole
                                    // list and replaces the adapter when cards remain.
                                    adapter.remove(position);
                                    init();
                                } else {
                                    Utils.showToast(getContext(), jsonObject.getString("msg"));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                            , new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            Utils.showToast(getApplicationContext(), VolleyErrorHelper.getMessage(volleyError, getApplicationContext()));
                        }
                    });

                    dialog.show();
                    //添加到queue队列中
                    MineApplication.getInstance().addToRequestQueue(request, getClass().getName());


                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
