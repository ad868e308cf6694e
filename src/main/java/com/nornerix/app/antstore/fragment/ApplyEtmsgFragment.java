/*
 * Collects a name, WeChat id and room number, shows the place names passed in the activity intent,
 * and posts a shop application to the server. ctypeid, type and placeKey are the only values
 * subclasses change, in their constructors; the place id itself is read from sp_config under
 * placeKey at submit time. On flag 1 it calls changeApple, which each class routes to its own
 * CallBackValue on the host activity.
 */
package com.nornerix.app.antstore.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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

import org.json.JSONObject;

/**
 * 申请第二步: 填写信息并提交申请. 本类申请楼主(校园楼栋的店); 子类只换店铺类型和位置.
 * 位置id取自申请页的调用者刚写入sp_config的键(bulid_id / floor_id / she_id).
 */
public class ApplyEtmsgFragment extends BaseFragment implements View.OnClickListener {

    public interface CallBackValue {
        void changeApple();
    }

    /** 1校园 2社区 */
    protected int ctypeid = 1;
    /** 2楼栋(社区)的店 1楼层(社区楼栋)的店 */
    protected int type = 2;
    /**
     * sp_config key holding the id of the place being applied for; a missing key sends id 0.
     */
    protected String placeKey = "bulid_id";
    private EditText et_name, et_weixin, et_room;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_apply_etmsg, container, false);
        et_name = (EditText) view.findViewById(R.id.et_name);
        et_weixin = (EditText) view.findViewById(R.id.et_weixin);
        et_room = (EditText) view.findViewById(R.id.et_room);
        // 申请的位置: 调用者放入的楼栋(社区)名和楼层名
        Intent intent = getActivity().getIntent();
        String place = "";
        // Keeps this order and skips absent extras, each followed by a space; e.g. build_name A
        // and floor_name 3 give "A 3 ".
        for (String key : new String[]{"build_name", "she_name", "floor_name"}) {
            if (intent.getStringExtra(key) != null) {
                place += intent.getStringExtra(key) + " ";
            }
        }
        ((TextView) view.findViewById(R.id.tv_place)).setText(place);
        view.findViewById(R.id.btn_commit).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Only the name is required; WeChat id and room number are sent even when empty.
        if (Utils.isEmpty(et_name.getText().toString())) {
            Utils.showToast(getActivity(), "请输入姓名");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("memberid", Utils.getLoginId(getActivity()) + "");
        params.put("ctypeid", ctypeid + "");
        params.put("type", type + "");
        params.put("id", getActivity().getSharedPreferences("sp_config", Context.MODE_PRIVATE).getInt(placeKey, 0) + "");
        params.put("FamilyName", et_name.getText().toString());
        params.put("WeiXin", et_weixin.getText().toString());
        params.put("RoomNum", et_room.getText().toString());
        CustomRequest request = new CustomRequest(Request.Method.POST, "http://api.shop.example//shop/ApplyShop", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The dialog is shown just before enqueueing, so both callbacks dismiss it
                        // first.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // Any other flag shows the server's msg and leaves the user on the form to
                        // retry.
                        if (response.optInt("flag") == 1) {
                            changeApple();
                        } else {
                            Utils.showToast(getActivity(), response.optString("msg"));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Utils.showToast(getActivity(), VolleyErrorHelper.getMessage(error, getActivity()));
            }
        });
        dialog.show();
        MineApplication.getInstance().addToRequestQueue(request, getClass().getName());
    }

    /**
     * Subclasses override this so the cast targets their own nested CallBackValue; the host must
     * implement the interface of the fragment it shows.
     */
    protected void changeApple() {
        ((CallBackValue) getActivity()).changeApple();
    }
}
