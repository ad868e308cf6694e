/*
 * Base for the app's pages. It creates the loading dialog, holds the paging state used by list
 * pages, closes the page on the iv_back view, and gives an empty item-child click hook. On destroy
 * it dismisses the dialog and cancels queued requests under both of its tags.
 */
package com.nornerix.app.antstore.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.listener.OnItemChildViewClickListener;
import com.nornerix.app.antstore.view.LoadingDialog;

/**
 * 所有页面的基类: 加载框, 分页状态, 返回键
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener, OnItemChildViewClickListener {
    /**
     * Tag for requests; onDestroy cancels requests under this simple name and also under the full
     * class name.
     */
    protected String TAG = getClass().getSimpleName();
    protected LoadingDialog dialog;
    /**
     * Current page number for paged lists, starting at 1.
     */
    protected int page = 1;
    /**
     * Whether another page may be loaded; list pages set it from the size of the last reply.
     */
    protected boolean REFRESHABLE = true;
    protected int LAST_VISIABLE_IETM_INDEX;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses must call super.onCreate before using dialog, because it is created here.
        dialog = new LoadingDialog(this);
    }

    protected Context getContext() {
        return this;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    /**
     * Default does nothing; pages that need item clicks override it.
     */
    @Override
    public void onItemChildViewClickListener(int id, int position) {
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity goes, so it does not outlive its window.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        MineApplication.getInstance().getRequestQueue().cancelAll(TAG);
        MineApplication.getInstance().getRequestQueue().cancelAll(getClass().getName());
        super.onDestroy();
    }
}
