/*
 * Shows the logged-in user's wallet page: a profile header, the balance, a coin count and entries
 * that lead to money-related screens. After the view is created, check either sends the user to
 * login or calls initData. initData sets which entries are visible by login type, fetches user
 * info, saves parts of it to the sp_config preferences and fills the header. Screens started with
 * request code 0 report back through onActivityResult, which reloads or returns to home, and
 * onDestroy cancels the requests tagged with this class name.
 */
package com.nornerix.app.antstore.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.activity.AccountAddMoneyActivity;
import com.nornerix.app.antstore.activity.AccountCastDetailsActivity;
import com.nornerix.app.antstore.activity.AccountMoneyInOutDetailsActivity;
import com.nornerix.app.antstore.activity.AccountSellDetailsActivity;
import com.nornerix.app.antstore.activity.EnvelopesActivity;
import com.nornerix.app.antstore.activity.LoginActivity;
import com.nornerix.app.antstore.activity.MainActivity;
import com.nornerix.app.antstore.activity.MarkChangeActivity;
import com.nornerix.app.antstore.activity.MoneyBagExtractMoneyApplyActivity;
import com.nornerix.app.antstore.activity.YiBorrowActivity;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.utils.CustomRequest;
import com.nornerix.app.antstore.utils.Utils;
import com.nornerix.app.antstore.utils.VolleyErrorHelper;
import com.nornerix.app.antstore.view.CircleNetworkImageView;
import com.nornerix.app.antstore.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MoneyBagFragment extends Fragment implements View.OnClickListener {

    TextView tv_count;
    View view;
    FrameLayout ll_head;

    /**
     * Created in onCreate and shown for each user-info request; both request callbacks dismiss it.
     */
    LoadingDialog dialog;
    int FIRST_VISIABLE_IETM_INDEX, LAST_VISIABLE_IETM_INDEX;
    boolean REFRESHABLE = true;
    int page = 1;

    TextView tv_phone;
    TextView tv_name;
    TextView tv_return_time;
    TextView tv_coin;

    CircleNetworkImageView iv_icon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built here rather than in onCreateView so it already exists when onViewCreated triggers
        // the first request.
        dialog = new LoadingDialog(getActivity());

    }

    /**
     * Without a login, the login screen is started with request code 0 so its result comes back to
     * onActivityResult; otherwise the data loads at once.
     */
    private void check() {
        if (!Utils.isLogin(getContext())) {
            Intent intent = new Intent(getContext(), LoginActivity.class);
            Utils.showToast(getContext(), "请先登录");
            startActivityForResult(intent, 0);
        } else {
            initData();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        check();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the cached view so the header and listeners set below are built only once, while
        // onViewCreated still runs check each time the view is attached.
        if (view != null) {
            return view;
        }
        view = inflater.inflate(R.layout.fragment_money_bag, null);
        view.findViewById(R.id.rl_yi_borrow).setOnClickListener(this);
        view.findViewById(R.id.rl_chongzhi).setOnClickListener(this);
        view.findViewById(R.id.rl_tixian).setOnClickListener(this);
        view.findViewById(R.id.ll_balance).setOnClickListener(this);
        view.findViewById(R.id.ll_coin).setOnClickListener(this);
        ll_head = (FrameLayout) view.findViewById(R.id.ll_head);
        view.findViewById(R.id.rl_cast_details).setOnClickListener(this);
        view.findViewById(R.id.rl_sell_details).setOnClickListener(this);
        view.findViewById(R.id.rl_yue_details).setOnClickListener(this);
        view.findViewById(R.id.view_myenvelopes).setOnClickListener(this);
        tv_phone = (TextView) view.findViewById(R.id.tv_phone);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_count = (TextView) view.findViewById(R.id.tv_count);
        tv_return_time = (TextView) view.findViewById(R.id.tv_return_time);
        tv_coin = (TextView) view.findViewById(R.id.tv_coin);

        tv_count.setText("");
        tv_coin.setText("");
        iv_icon = (CircleNetworkImageView) view.findViewById(R.id.iv_icon);
        iv_icon.setDefaultImageResId(R.mipmap.shop_icon_place);
        iv_icon.setErrorImageResId(R.mipmap.shop_icon_place);
        iv_icon.setImageUrl("", MineApplication.getInstance().getImageLoader());
        // Keeps the header frame drawn above its siblings; initData repeats this after setting the
        // logo.
        ll_head.bringToFront();
        return view;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                // Only RESULT_OK is handled. If the user is still logged in the data reloads;
                // otherwise the host activity, cast to MainActivity, switches to home. The login,
                // borrow, top-up and coin screens all use request code 0 and end up here.
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        if (Utils.isLogin(getContext())) {
                            initData();
                        } else {
                            ((MainActivity) getActivity()).showHome();
                        }
                        break;

                }
        }
    }

    private void initData() {
        // Login type 1 hides the sales details entry and its divider and shows the red envelope
        // entry; every other type does the opposite.
        if (Utils.getLoginType(getContext()) == 1) {
            view.findViewById(R.id.rl_sell_details).setVisibility(View.GONE);
            view.findViewById(R.id.v_sell_details).setVisibility(View.GONE);
            view.findViewById(R.id.view_myenvelopes).setVisibility(View.VISIBLE);
            view.findViewById(R.id.v_myenvelopes).setVisibility(View.VISIBLE);
        }else {
            view.findViewById(R.id.rl_sell_details).setVisibility(View.VISIBLE);
            view.findViewById(R.id.v_sell_details).setVisibility(View.VISIBLE);
            view.findViewById(R.id.view_myenvelopes).setVisibility(View.GONE);
            view.findViewById(R.id.v_myenvelopes).setVisibility(View.GONE);
        }
        Map<String, String> params = new HashMap<>();
        params.put("userid", Utils.getLoginId(getContext()) + "");
        CustomRequest request = new CustomRequest(Request.Method.POST,
                "https://api.store.example//user/GetUserInfo/", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            if (dialog.isShowing())
                                dialog.dismiss();
                            // The success test reads the lower-case "flag" key; a missing key
                            // throws JSONException, which is caught below.
                            if (jsonObject.getInt("flag") == 1) {
                                // Preferences are committed before any view is set. So a later
                                // missing key such as day keeps the saved values but stops the
                                // header update part way through.
                                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("sp_config", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString("user_info", jsonObject.getString("data"));
                                editor.putString("redbagnum", jsonObject.getInt("redbagnum") + "");
                                editor.putInt("user_shopid", jsonObject.getInt("shopid"));
                                editor.commit();
                                tv_return_time.setText(jsonObject.getString("day") + "日");
                                tv_phone.setText(jsonObject.getJSONObject("data").getString("Tel"));
                                tv_name.setText(jsonObject.getJSONObject("data").getString("Name"));
                                tv_count.setText(jsonObject.getJSONObject("data").getDouble("Balance") + "");
                                // The coin count comes from the locally stored login data through
                                // Utils, not from this response.
                                tv_coin.setText(Utils.getLoginCoin(getContext()) + "");
                                // The logo field holds a path that is appended to the host prefix
                                // before loading.
                                iv_icon.setImageUrl("http://api.store.example/" + jsonObject.getJSONObject("data").getString("Logo"), MineApplication.getInstance().getImageLoader());
                                ll_head.bringToFront();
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
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Utils.showToast(getContext(), VolleyErrorHelper.getMessage(volleyError, getContext()));
            }
        });

        dialog.show();
        MineApplication.getInstance().addToRequestQueue(request, this.getClass().getName());

    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored entirely while logged out. Entries opened with startActivityForResult
        // trigger a reload on RESULT_OK; the others do not.
        if (Utils.isLogin(getContext())) {
            switch (v.getId()) {

                case R.id.rl_yi_borrow:
                    Intent intent = new Intent(getContext(), YiBorrowActivity.class);
                    startActivityForResult(intent, 0);
                    break;
                case R.id.rl_chongzhi:
                    Intent addMoneyIntent = new Intent(getActivity(), AccountAddMoneyActivity.class);
                    startActivityForResult(addMoneyIntent, 0);
                    break;
                case R.id.rl_tixian:
                    Intent extractMoneyIntent = new Intent(getActivity(), MoneyBagExtractMoneyApplyActivity.class);
                    startActivity(extractMoneyIntent);
                    break;
                case R.id.rl_cast_details:
                    Intent castDetailsIntent = new Intent(getActivity(), AccountCastDetailsActivity.class);
                    startActivity(castDetailsIntent);
                    break;
                case R.id.rl_sell_details:
                    Intent sellDetailsIntent = new Intent(getActivity(), AccountSellDetailsActivity.class);
                    startActivity(sellDetailsIntent);
                    break;
                case R.id.view_myenvelopes:
                    Intent envelopesIntent = new Intent(getActivity(), EnvelopesActivity.class);
                    startActivity(envelopesIntent);
                    break;
                case R.id.rl_yue_details:
                // The details row and the balance area open the same in-and-out details screen.
                case R.id.ll_balance:
                    Intent moneyDetailsIntent = new Intent(getContext(), AccountMoneyInOutDetailsActivity.class);
                    startActivity(moneyDetailsIntent);
                    break;
                case R.id.ll_coin:
                    Intent markChangeIntent = new Intent(getContext(), MarkChangeActivity.class);
                    startActivityForResult(markChangeIntent, 0);
                    break;

            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling by the same class-name tag used in initData stops pending user-info callbacks
        // from running after the fragment is destroyed.
        MineApplication.getInstance().getRequestQueue().cancelAll(getClass().getName());
        super.onDestroy();
    }
}
