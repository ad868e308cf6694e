/*
 * Displays the image whose address is stored under shop_info_two_code in the sp_config
 * preferences. It is loaded through the application's shared Volley ImageLoader.
 */
package com.nornerix.app.antstore.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.utils.Utils;

/**
 * 店铺二维码: 显示店铺管理页保存的二维码图片(shop_info_two_code)
 */
public class ShopTwoCodeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_two_code);
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("店铺二维码");
        String url = getSharedPreferences("sp_config", MODE_PRIVATE).getString("shop_info_two_code", "");
        NetworkImageView iv_two_code = (NetworkImageView) findViewById(R.id.iv_two_code);
        // This resource replaces the image when the network load fails.
        iv_two_code.setErrorImageResId(R.mipmap.goods_icon_place);
        // A stored relative path gets the API host prepared in front of it, while a value starting
        // with "http" is used unchanged. For example, "img/a.png" becomes the host followed by
        // img/a.png. An empty stored value passes an empty URL to the view.
        iv_two_code.setImageUrl(Utils.isEmpty(url) ? "" : url.startsWith("http") ? url : "http://api.store.example/" + url,
                MineApplication.getInstance().getImageLoader());
    }
}
