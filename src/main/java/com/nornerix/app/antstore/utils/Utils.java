/*
 * Static helpers for toasts, logging, input checks and reading the saved session. Settings live in
 * the private sp_config preferences. The logged-in user's fields are read from a JSON string
 * stored under user_info, while shop and city values are stored as separate keys. Several shop
 * keys carry the login id as a suffix, so each user keeps their own values.
 */
package com.nornerix.app.antstore.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.nornerix.app.antstore.application.MineApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Random;

/**
 * 工具类: 提示, 格式校验, 以及sp_config中保存的登录和店铺信息
 */
public final class Utils {

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("sp_config", Context.MODE_PRIVATE);
    }

    /** 登录时保存的用户信息(user_info)中的字段 */
    private static JSONObject userInfo(Context context) {
        try {
            // A missing user_info is parsed as "{}", and a malformed value also yields an empty
            // object. Either way, the getters below fall back to their defaults instead of
            // throwing.
            return new JSONObject(sp(context).getString("user_info", "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public static boolean isEmpty(String str) {
        // Besides null and "", the text "null" in any letter case counts as empty, so "NULL"
        // returns true.
        return str == null || str.length() == 0 || "null".equalsIgnoreCase(str);
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showVolleyError(Context context, VolleyError error) {
        showToast(context, VolleyErrorHelper.getMessage(error, context));
    }

    public static void sysout(Object object) {
        Log.d("antstore", String.valueOf(object));
    }

    public static boolean isLogin(Context context) {
        return sp(context).getBoolean("islogin", false);
    }

    public static boolean isAutoLogin(Context context) {
        return sp(context).getBoolean("autologin", false);
    }

    public static int getLoginId(Context context) {
        // Returns 0 when no user is saved, because optInt defaults to 0 for a missing key.
        return userInfo(context).optInt("ID");
    }

    public static int getLoginShopId(Context context) {
        return sp(context).getInt("user_shopid", 0);
    }

    /** 1普通用户 2楼主 3层主 4社主 5楼主(社区) */
    public static int getLoginType(Context context) {
        return userInfo(context).optInt("Type", 1);
    }

    public static String getLoginTel(Context context) {
        return userInfo(context).optString("Tel");
    }

    public static String getLoginName(Context context) {
        return userInfo(context).optString("Name");
    }

    public static String getLoginavatar(Context context) {
        return userInfo(context).optString("Logo");
    }

    public static double getLoginBalance(Context context) {
        return userInfo(context).optDouble("Balance", 0);
    }

    public static int getLoginCoin(Context context) {
        return userInfo(context).optInt("Coin");
    }

    /** 1校园 2社区 */
    public static int getCtypeId(Context context) {
        return sp(context).getInt("ctypeid", 1);
    }

    public static String getCityId_1(Context context) {
        return sp(context).getString("city_id_1", "0");
    }

    public static String getCityId_2(Context context) {
        return sp(context).getString("city_id_2", "0");
    }

    /** 正在浏览的店铺, -1为无 */
    public static int getShopId(Context context) {
        // Picks the shop id kept in MineApplication for the current type. A type of 2 uses
        // shop_id_2; any other value, including the default 1, uses shop_id_1.
        return getCtypeId(context) == 2 ? MineApplication.shop_id_2 : MineApplication.shop_id_1;
    }

    public static int getShopBuilddID(Context context) {
        // The key is suffixed with the login id, so user 7 reads "bulid_shop_id7". With nobody
        // logged in, the suffix is 0.
        return sp(context).getInt("bulid_shop_id" + getLoginId(context), 0);
    }

    public static String getShopBuilddName(Context context) {
        return sp(context).getString("bulid_shop_name" + getLoginId(context), "");
    }

    public static String getShopAddress(Context context) {
        return sp(context).getString("sp_key_shop_address" + getLoginId(context), "");
    }

    public static String getShopreceivename(Context context) {
        return sp(context).getString("shop_receive_name", "");
    }

    public static String getShopreceivetel(Context context) {
        return sp(context).getString("shop_receivete_l", "");
    }

    public static String getShopreceiveaddress(Context context) {
        return sp(context).getString("shop_receive_address", "");
    }

    public static float getAvailableamount(Context context) {
        return sp(context).getFloat("availableamount", 0);
    }

    /** 退出登录; 登录方式(login_type)保留, 以便注销第三方账号 */
    public static void removeLoginDataValue(Context context) {
        // commit writes synchronously and returns only after the change is stored.
        sp(context).edit().putBoolean("islogin", false).remove("user_info").remove("redbagnum")
                .remove("user_shopid").commit();
    }

    public static int getAppVersionCode(Context context) {
        try {
            // Returns 0 if the package cannot be found.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getCheckCodeFour() {
        // Draws a number from 0 to 9999 and pads it to four digits, so 42 becomes "0042".
        return String.format("%04d", new Random().nextInt(10000));
    }

    public static boolean isMobileNO(String mobile) {
        // Accepts eleven digits starting with 1 and then 3 to 9, so "13812345678" passes and
        // "12812345678" does not.
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }

    public static boolean isEmail(String email) {
        return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    public static NetworkInfo getActiveNetwork(Context context) {
        // getActiveNetworkInfo returns null when there is no default network, so callers must
        // check for null.
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }
}
