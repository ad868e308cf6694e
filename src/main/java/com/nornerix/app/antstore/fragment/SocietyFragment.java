/*
 * Reuses the campus home layout and clicks from SchoolFragment, hides two entries, and handles
 * every click in community context: it first stores ctypeid 2 in sp_config, then routes by the
 * clicked view.
 */
package com.nornerix.app.antstore.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.activity.LoginActivity;
import com.nornerix.app.antstore.activity.MainActivity;
import com.nornerix.app.antstore.activity.MarkChangeActivity;
import com.nornerix.app.antstore.activity.YiBorrowActivity;
import com.nornerix.app.antstore.activity.YiShopBuildingActivity;
import com.nornerix.app.antstore.utils.Utils;

/**
 * 首页的社区页面: 与校园页面相同的广告轮播, 以及社区的蚁商店, 蚁借借和积分兑换
 */
public class SocietyFragment extends SchoolFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent containers, not only the icons, are hidden.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ((View) view.findViewById(R.id.iv_ant_box).getParent()).setVisibility(View.GONE);
        ((View) view.findViewById(R.id.iv_host_employ).getParent()).setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onClick(View v) {
        // commit writes synchronously, so the value is stored before the next screen starts.
        getActivity().getSharedPreferences("sp_config", Context.MODE_PRIVATE).edit().putInt("ctypeid", 2).commit();
        if (v.getId() == R.id.iv_ant_shop) {
            // Logged-in users of type 4 or 5 open the building screen; everyone else goes through
            // MainActivity.showShop, so the host must be MainActivity.
            if (Utils.isLogin(getActivity()) && (Utils.getLoginType(getContext()) == 4 || Utils.getLoginType(getContext()) == 5)) {
                startActivity(new Intent(getActivity(), YiShopBuildingActivity.class));
            } else {
                ((MainActivity) getActivity()).showShop();
            }
        } else if (!Utils.isLogin(getActivity())) {
            Utils.showToast(getActivity(), "请先登陆");
            startActivityForResult(new Intent(getActivity(), LoginActivity.class), 0);
        } else {
            // iv_ant_borrow opens YiBorrowActivity and any other view opens MarkChangeActivity,
            // both with ctypeid passed as the string 2.
            Class<?> target = v.getId() == R.id.iv_ant_borrow ? YiBorrowActivity.class : MarkChangeActivity.class;
            startActivityForResult(new Intent(getActivity(), target).putExtra("ctypeid", "2"), 0);
        }
    }
}
