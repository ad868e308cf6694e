/*
 * Runs a third-party login through ShareSDK. It authorizes the chosen platform, copies the user
 * profile from the platform's PlatformDb into a map, and passes that map to the listener.
 * setPlatform and setOnLoginListener must both be called before login, because login reads the
 * platform name and calls the listener without checks.
 */
package com.nornerix.app.antstore.otherplatformlogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.nornerix.app.antstore.activity.PlatformRegisterActivity;
import com.nornerix.app.antstore.utils.Utils;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;

/**
 * 第三方登录: 平台授权后取得用户资料, 再进入完善登录信息页面(请求码1)
 */
public class LoginApi {
    private String platform;
    private OnLoginListener loginListener;

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setOnLoginListener(OnLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public void login(Context context) {
        Platform plat = ShareSDK.getPlatform(platform);
        if (!plat.authorize()) {
            Utils.showToast(context, "授权失败");
            return;
        }
        PlatformDb db = plat.getDb();
        HashMap<String, Object> res = new HashMap<>();
        res.put("userId", db.getUserId());
        res.put("userName", db.getUserName());
        res.put("userGender", db.getUserGender());
        res.put("userIcon", db.getUserIcon());
        // Only a true result continues. The listener and platform are handed to
        // PlatformRegisterActivity before it starts, so they are in place when it runs. The
        // context must be an Activity for the cast below.
        if (loginListener.onLogin(platform, res)) {
            PlatformRegisterActivity.setOnLoginListener(loginListener);
            PlatformRegisterActivity.setPlatform(platform);
            ((Activity) context).startActivityForResult(new Intent(context, PlatformRegisterActivity.class), 1);
        }
    }
}
