/*
 * Shows the logged-in shop's goods categories and lets the user create, rename and delete them.
 * initData posts the shop, member and type ids and fills a RecyclerView adapter with the returned
 * rows. Row taps reach onItemChildViewClickListener, and the "new" button reaches onClick; both
 * open a NewClassDialog kept in newClassDialog. addOrUpdata later reads the typed name from that
 * dialog, so it must be opened before any confirm fires. Each request shows the inherited progress
 * dialog before it is queued and dismisses it in both callbacks. Any successful add, rename or
 * delete reloads the list through initData.
 */
package com.nornerix.app.antstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.adapter.GoodsDivClassEditorAdapter;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.utils.CustomRequest;
import com.nornerix.app.antstore.utils.CustomRequestJsonArray;
import com.nornerix.app.antstore.utils.Utils;
import com.nornerix.app.antstore.utils.VolleyErrorHelper;
import com.nornerix.app.antstore.view.NewClassDialog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the dialog listener so that clickconfirm below is the default confirm handler of a
 * dialog built with this activity as its listener.
 */
public class GoodsDivClassEditorActivity extends BaseActivity implements NewClassDialog.DialogButtonOnClickListener {

    RecyclerView rv_list;

    LinearLayoutManager linearLayoutManager;
    SwipeRefreshLayout srl_refresh;
    GoodsDivClassEditorAdapter goodsDivClassEditorAdapter;
    /**
     * Holds the most recently opened dialog; addOrUpdata reads its text and dismisses it, so it
     * must be non-null whenever a confirm arrives.
     */
    NewClassDialog newClassDialog;
    /**
     * Last category list received from the server, replaced on every load.
     */
    JSONArray jsonArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_div_class_editor);
        // These four views route their taps to onClick below.
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.ll_editor_class).setOnClickListener(this);
        findViewById(R.id.ll_new_class).setOnClickListener(this);
        findViewById(R.id.rl_not_div_goods).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("商品分类");
        initView();
    }

    private void initView() {
        srl_refresh = (SwipeRefreshLayout) findViewById(R.id.srl_refresh);
        srl_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });
        rv_list = (RecyclerView) findViewById(R.id.rv_list);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_list.setLayoutManager(linearLayoutManager);
        // The first load runs only after the layout manager is attached, so the adapter created in
        // the response has a configured list to bind to.
        initData();
    }

    /**
     * Loads the category list; it is called at start, on pull-to-refresh and after each successful
     * add, rename or delete.
     */
    private void initData() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("Shopid", Utils.getLoginShopId(getContext()) + "");
        params.put("memberid", Utils.getLoginId(getContext()) + "");
        // The login type is integer-divided by 2 before sending, so a stored type of 5 is sent as
        // 2.
        params.put("ctypeid", Utils.getLoginType(getContext()) / 2 + "");
        CustomRequestJsonArray request = new CustomRequestJsonArray(Request.Method.POST,
                "http://api.shop.example//ShopOrder/GoodTypeList", params, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                if (dialog.isShowing()) dialog.dismiss();
                try {
                    jsonArray = response;
                    // A missing list or one shorter than 20 rows clears the inherited REFRESHABLE
                    // flag, marking that no further page exists.
                    if (jsonArray == null || jsonArray.length() < 20) {
                        REFRESHABLE = false;
                    }
                    // The first response creates the adapter and registers this activity for row
                    // clicks; later responses reuse it, replacing rows when page is 1 and
                    // appending them otherwise.
                    if (goodsDivClassEditorAdapter != null) {
                        if (page == 1) {
                            goodsDivClassEditorAdapter.refresh(jsonArray);
                        } else {
                            goodsDivClassEditorAdapter.append(jsonArray);
                        }
                    } else {
                        goodsDivClassEditorAdapter = new GoodsDivClassEditorAdapter(jsonArray, getContext());
                        goodsDivClassEditorAdapter.setOnItemChildViewClickListener(GoodsDivClassEditorActivity.this);
                        rv_list.setAdapter(goodsDivClassEditorAdapter);
                    }
                    // Stops the pull-to-refresh spinner only after the rows are bound.
                    if (srl_refresh.isRefreshing()) srl_refresh.setRefreshing(false);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (dialog.isShowing()) dialog.dismiss();
                if (srl_refresh.isRefreshing()) srl_refresh.setRefreshing(false);
                // On a network or server error the spinner and progress dialog are both cleared
                // and a readable message is shown.
                Utils.showToast(getContext(), VolleyErrorHelper.getMessage(volleyError, getContext()));
            }
        });
        // The progress dialog is shown before queuing, and both callbacks dismiss it; requests are
        // tagged with the activity's class name.
        dialog.show();
        MineApplication.getInstance().addToRequestQueue(request, getClass().getName());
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
            case R.id.rl_not_div_goods:
                Intent intent = new Intent(getContext(), NotDivClassGoodsActivity.class);
                // The fixed list entry opens the same goods screen as a row tap, but passes id "0"
                // and no name.
                intent.putExtra("id", "0");
                startActivity(intent);
                break;
            case R.id.ll_new_class:
                // A dialog built without preset text keeps this activity as its listener, so
                // confirming it reaches clickconfirm and creates a new category.
                newClassDialog = new NewClassDialog(this, "新建分类名称", "确定", this);
                newClassDialog.show();
                break;
            // Flips the adapter's visibility flag and rebinds every row so the edit controls
            // appear or disappear; nothing happens before the first load has created the adapter.
            case R.id.ll_editor_class:
                if (goodsDivClassEditorAdapter != null) {
                    if (goodsDivClassEditorAdapter.getISVISIBLE()) {
                        goodsDivClassEditorAdapter.setISVISIBLE(false);
                    } else {
                        goodsDivClassEditorAdapter.setISVISIBLE(true);
                    }
                    goodsDivClassEditorAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onItemChildViewClickListener(int type, int position) {
        super.onItemChildViewClickListener(type, position);
        try {
            // The row object is read before the switch; a missing "ID" or "TypeName" key throws
            // JSONException, which is only printed.
            final JSONObject object = goodsDivClassEditorAdapter.getItem(position);
            switch (type) {
                case -1:
                    Intent intent = new Intent(getContext(), NotDivClassGoodsActivity.class);
                    intent.putExtra("id", "" + object.getInt("ID"));
                    intent.putExtra("name", "" + object.getString("TypeName"));
                    startActivity(intent);
                    break;
                case R.id.iv_update:
                    // This dialog is prefilled with the current category name.
                    newClassDialog = new NewClassDialog(this, "编辑分类分类名称", object.getString("TypeName"), "确定", this);
                    newClassDialog.show();
                    // Replacing the listener makes confirm rename this row's category by its ID
                    // instead of reaching clickconfirm, which would create a new one.
                    newClassDialog.setDialogInterface(new NewClassDialog.DialogButtonOnClickListener() {
                        @Override
                        public void clickconfirm() {
                            try {
                                addOrUpdata(object.getInt("ID"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                case R.id.iv_delete:
                    // The delete request is sent as soon as the icon is tapped.
                    delete(object.getInt("ID"));
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clickconfirm() {
        Utils.sysout(newClassDialog.getTv_content());
        addOrUpdata(-1);
    }

    /**
     * Shared by create and rename: an id of -1 sends only the member id and name, and any other id
     * is added as Goodtypeid to update that category.
     */
    private void addOrUpdata(int id) {
        // An empty name shows a toast and returns while the dialog stays open, so the user can
        // type again.
        if (newClassDialog.getTv_content().length() == 0) {
            Utils.showToast(getContext(), "请输入商品分类名称");
            return;
        }
        // Dismissing hides the dialog, but the object stays in newClassDialog, so its text can
        // still be read for the request below.
        newClassDialog.dismiss();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("memberid", "" + Utils.getLoginId(getContext()));
        params.put("typename", "" + newClassDialog.getTv_content());
        if (id != -1) {
            params.put("Goodtypeid", "" + id);
        }
        CustomRequest request = new CustomRequest(Request.Method.POST,
                "http://api.shop.example//ShopOrder/GoodTypeAdd", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    if (dialog.isShowing())
                        dialog.dismiss();
                    // Only a Flag of 1 counts as success and triggers a reload. Otherwise the
                    // server's "msg" is shown, and if that key is missing, getString throws and
                    // the exception is only printed.
                    if (jsonObject.has("Flag") && jsonObject.getInt("Flag") == 1) {
                        initData();
                    } else {
                        Utils.showToast(getContext(), jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (dialog.isShowing())
                    dialog.dismiss();
                Utils.showToast(getApplicationContext(),
                        VolleyErrorHelper.getMessage(volleyError, getApplicationContext()));
            }
        });
        dialog.show();
        MineApplication.getInstance().addToRequestQueue(request, getClass().getName());
    }

    /**
     * Deletes the category with this id and, like addOrUpdata, reloads the list when Flag is 1 or
     * shows the server message otherwise.
     */
    private void delete(int id) {
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("memberid", "" + Utils.getLoginId(getContext()));
            params.put("typeid", "" + id);
            CustomRequest request = new CustomRequest(Request.Method.POST,
                    "http://api.shop.example//shoporder/DeleteClass/", params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        if (dialog.isShowing())
                            dialog.dismiss();
                        if (jsonObject.has("Flag") && jsonObject.getInt("Flag") == 1) {
                            initData();
                        } else {
                            Utils.showToast(getContext(), jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (dialog.isShowing())
                        dialog.dismiss();
                    Utils.showToast(getApplicationContext(),
                            VolleyErrorHelper.getMessage(volleyError, getApplicationContext()));
                }
            });
            dialog.show();
            MineApplication.getInstance().addToRequestQueue(request, getClass().getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
