/*
 * Full-screen viewer that loads the image at the "url" extra through the application's shared
 * Volley ImageLoader and closes on a tap.
 */
package com.nornerix.app.antstore.activity;

import android.os.Bundle;
import android.view.View;

import com.android.volley.toolbox.NetworkImageView;
import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.application.MineApplication;

/**
 * 查看图片: 全屏显示传入url的图片, 点击关闭
 */
public class PhotoViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        NetworkImageView iv_photo = (NetworkImageView) findViewById(R.id.iv_photo);
        // If loading fails, the goods placeholder is shown instead.
        iv_photo.setErrorImageResId(R.mipmap.goods_icon_place);
        iv_photo.setImageUrl(getIntent().getStringExtra("url"), MineApplication.getInstance().getImageLoader());
        iv_photo.setOnClickListener(this);
    }

    /**
     * Only the image registers this listener, so tapping it always closes the screen.
     */
    @Override
    public void onClick(View v) {
        finish();
    }
}
