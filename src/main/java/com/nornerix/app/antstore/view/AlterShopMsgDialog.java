/*
 * AppDialog variant for shop details that always takes both a confirm text and a cancel text, and
 * uses its own listener type.
 */
package com.nornerix.app.antstore.view;

import android.content.Context;

/**
 * 店铺信息对话框: 标题为字段名, 内容为字段值; 确定("去修改")和取消("知道了")回调监听
 */
public class AlterShopMsgDialog extends AppDialog {

    /**
     * Adds no methods, so it behaves exactly like the AppDialog listener it extends.
     */
    public interface DialogButtonOnClickListener extends AppDialog.DialogButtonOnClickListener {
    }

    public AlterShopMsgDialog(Context context, String titleStr, String contentStr, String confirmStr, String cancelStr,
                              DialogButtonOnClickListener dialogInterface) {
        super(context, titleStr, contentStr, confirmStr, cancelStr, dialogInterface);
    }
}
