/*
 * Callback with no arguments, fired when a value inside a list row changes.
 */
package com.nornerix.app.antstore.listener;

/**
 * 列表项中的数值(如数量)改变
 */
public interface OnItemValueChangleListener {
    void onItemValueChangleListener();
}
