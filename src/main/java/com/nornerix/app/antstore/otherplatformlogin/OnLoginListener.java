package com.nornerix.app.antstore.otherplatformlogin;

import java.util.HashMap;

/**
 * 第三方登录的回调: 授权成功后的用户资料, 以及完善资料后的注册
 */
public interface OnLoginListener {
    /** 返回true时进入完善登录信息页面 */
    boolean onLogin(String platform, HashMap<String, Object> res);

    /** 返回true时注册成功 */
    boolean onRegister(UserInfo info);
}
