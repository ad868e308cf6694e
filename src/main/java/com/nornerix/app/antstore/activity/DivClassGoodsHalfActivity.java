/*
 * Shows goods categories in a half-screen list and assigns the goods named in the launch intent to
 * a chosen category. onCreate sets up the list and at once posts the logged-in shop, member and a
 * type value to GoodTypeList, then puts the returned array into a new or existing adapter. The
 * next button reads the adapter's array, takes the ID of its first entry and posts it with the
 * intent's "id" to SelectClass. On flag 1 it sets result code 11 and closes.
 */
package com.nornerix.app.antstore.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.adapter.DivClassGoodsHalfAdapter;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.utils.CustomRequest;
import com.nornerix.app.antstore.utils.CustomRequestJsonArray;
import com.nornerix.app.antstore.utils.Utils;
import com.nornerix.app.antstore.utils.VolleyErrorHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DivClassGoodsHalfActivity extends BaseHalfActivity {

    RecyclerView rv_list;


    LinearLayoutManager linearLayoutManager;

    DivClassGoodsHalfAdapter divClassGoodsHalfAdapter;

    /**
     * Latest array from GoodTypeList, handed to the adapter.
     */
    JSONArray jsonArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_div_class_goods_half);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_next).setOnClickListener(this);

        rv_list = (RecyclerView) findViewById(R.id.rv_list);
        linearLayoutManager = new LinearLayoutManager(DivClassGoodsHalfActivity.this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_list.setLayoutManager(linearLayoutManager);
        // Loads once on creation; this screen has no refresh listener.
        initData();
    }


    private void initData(){
        HashMap<String, String> map = new HashMap<>();
        map.put("Shopid", "" + Utils.getLoginShopId(getContext()));
        map.put("memberid", "" + Utils.getLoginId(getContext()));
        // Integer division halves the login type: type 5 sends ctypeid 2, and type 1 sends 0.
        map.put("ctypeid", "" + Utils.getLoginType(getContext())/2);
        CustomRequestJsonArray customRequest = new CustomRequestJsonArray(Request.Method.POST, "http://shop-api.example//ShopOrder/GoodTypeList", map, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                try {
                    jsonArray = response;

                    // A null response, or one with fewer than 20 entries, clears the inherited
                    // REFRESHABLE flag.
                    if (jsonArray == null || jsonArray.length() < 20) {

                        REFRESHABLE = false;
                    }
                    // page is inherited. On page 1 the rows replace the adapter's rows; otherwise
                    // they are appended.
                    if(divClassGoodsHalfAdapter!=null){
                        if(page == 1){
                            divClassGoodsHalfAdapter.refresh(jsonArray);
                        }else{
                            divClassGoodsHalfAdapter.append(jsonArray);
                        }
                    }else{
                        divClassGoodsHalfAdapter = new DivClassGoodsHalfAdapter(jsonArray,getContext());
                        divClassGoodsHalfAdapter.setOnItemChildViewClickListener(DivClassGoodsHalfActivity.this);
                        rv_list.setAdapter(divClassGoodsHalfAdapter);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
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
        MineApplication.getInstance().addToRequestQueue(customRequest, getClass().getName());

    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.tv_next:
                    // The tap does nothing until the first GoodTypeList response has created the
                    // adapter.
                    if (divClassGoodsHalfAdapter == null) return;
                    JSONArray array = divClassGoodsHalfAdapter.getJsonArray();
                    // An empty array leaves nothing to submit, so a toast asks the user to choose
                    // a category.
                    if(array.length()==0){
                        Utils.showToast(getContext(),"请选择类别");
                        return;
                    }
                    // Only the first entry's ID is sent. A missing ID throws JSONException, which
                    // the catch at the end of onClick logs, and no request is made.
                    String id = ""+array.getJSONObject(0).getInt("ID");


                    HashMap<String, String> map = new HashMap<>();
                    map.put("memberid",""+ Utils.getLoginId(getContext()));
                    map.put("typeid",""+id);
                    // The goods ID string comes from the launch intent; with no id extra the
                    // concatenation sends "null".
                    map.put("goodIDstr",""+getIntent().getStringExtra("id"));
                    CustomRequest customRequest = new CustomRequest(Request.Method.POST, "http://shop-api.example//ShopOrder/SelectClass", map, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            try {
                                // Checking has first sends a response without flag to the message
                                // branch instead of throwing.
                                if (response.has("flag") && response.getInt("flag") == 1) {
                                    // The launching activity receives result code 11 only when
                                    // flag is 1, just before this screen closes.
                                    setResult(11);
                                    finish();
                                }else{
                                    Utils.showToast(getContext(),response.getString("msg"));
                                }

                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            Utils.showToast(getApplicationContext(), VolleyErrorHelper.getMessage(error, getApplicationContext()));
                        }
                    });
                    dialog.show();
                    MineApplication.getInstance().addToRequestQueue(customRequest, getClass().getName());



                    break;


            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

    }


}
