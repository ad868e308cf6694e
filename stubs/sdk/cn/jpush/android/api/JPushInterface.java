// Stand-in for the JPush push SDK, which can't be had here: init() registers this device with a
// locally made registration id, as the real service hands one out; no push message is ever sent.
package cn.jpush.android.api;

import android.content.Context;

import java.util.UUID;

public class JPushInterface {
    private static String registrationId = "";

    public static void init(Context context) {
        if (registrationId.isEmpty()) {
            registrationId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        }
    }

    public static String getRegistrationID(Context context) {
        return registrationId;
    }
}
