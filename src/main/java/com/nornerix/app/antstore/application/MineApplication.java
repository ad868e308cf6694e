/*
 * Holds process-wide services and state. The Application object exposes itself through a static
 * getter, lazily builds one Volley request queue and an image loader on top of it, and records
 * every created activity through lifecycle callbacks so screens can be closed in bulk. onCreate
 * must run first: it sets the instance, initialises the push and share SDKs and loads the two
 * saved shop ids, and getInstance returns null before that. The public static fields are shared,
 * unsynchronised screen-to-screen state that is not saved and resets whenever the process
 * restarts.
 */
package com.nornerix.app.antstore.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.nornerix.app.antstore.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

/**
 * 全局Application: Volley请求队列和图片加载, 以及各页面共用的静态状态
 */
public class MineApplication extends Application {
    /**
     * Set in onCreate; Android creates one Application per process, so this is the single shared
     * instance.
     */
    private static MineApplication instance;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    public static boolean refresh;
    public static boolean gps;
    public static String city_str;
    /**
     * -1 means no shop id; onCreate overwrites both with the values saved in sp_config and keeps
     * -1 when a key is missing.
     */
    public static int shop_id_1 = -1, shop_id_2 = -1;
    public static int shop_id_temp;
    public static int shop_city_id, shop_school_id, shop_build_id;
    public static int socitey_shop_city_id, socitey_shop_socitey_id;
    public static Activity activitie;
    /**
     * Filled by other screens; exittemp finishes every entry and then clears the list.
     */
    public static List<Activity> tempactivities = new ArrayList<>();
    /** 所有打开的页面, 供exitNoIsMainActivity关闭 */
    private static final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        JPushInterface.init(this);
        ShareSDK.initSDK(this);
        SharedPreferences sp = getSharedPreferences("sp_config", Context.MODE_PRIVATE);
        shop_id_1 = sp.getInt("shop_id_1", -1);
        shop_id_2 = sp.getInt("shop_id_2", -1);
        // Adds each activity when it is created and removes it when it is destroyed, so activities
        // holds those not yet destroyed.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    public static MineApplication getInstance() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
        // Created on first use with the application context, so the queue is not tied to any
        // single activity.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // The tag lets RequestQueue.cancelAll(tag) target one screen's requests; the fragments
        // here pass their class name.
        req.setTag(tag);
        getRequestQueue().add(req);
    }

    public ImageLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                // Without an overridden sizeOf, LruCache counts entries, so at most 20 bitmaps
                // stay cached, keyed by the string ImageLoader supplies.
                private final LruCache<String, Bitmap> cache = new LruCache<>(20);

                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return imageLoader;
    }

    /** 关闭一组临时页面(如蚁借借申请流程) */
    public static void exittemp() {
        // Iterates a copy so finishing activities cannot disturb the loop; the list is cleared
        // even though finish only schedules destruction.
        for (Activity activity : new ArrayList<>(tempactivities)) {
            activity.finish();
        }
        tempactivities.clear();
    }

    /** 关闭除首页外的所有页面 */
    public static void exitNoIsMainActivity() {
        // Walks a copy because onActivityDestroyed removes entries from activities; every
        // MainActivity instance is left open.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!(activity instanceof MainActivity)) {
                activity.finish();
            }
        }
    }
}
