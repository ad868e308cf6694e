/*
 * Callback for a click on a list row or on one of its child views.
 */
package com.nornerix.app.antstore.listener;

/**
 * 列表项及其子控件的点击: id为被点击控件的id, -1为整行
 */
public interface OnItemChildViewClickListener {
    void onItemChildViewClickListener(int id, int position);
}
