/*
 * Robolectric tests for LaunchActivity, the splash screen. They cover the first-run guide,
 * re-login with a saved password or a saved third-party platform, carrying on when requests fail,
 * and the version check that can start UpdateVersionService. Most tests seed preferences with
 * savedLogin and run the splash through splash(). They then check the login state through Utils,
 * whether the activity finished, what it started or which dialog it showed, and which backend
 * paths went over TLS.
 */
package com.nornerix.app.antstore;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.nornerix.app.antstore.activity.CityChangeActivity;
import com.nornerix.app.antstore.activity.GuideActivity;
import com.nornerix.app.antstore.activity.LaunchActivity;
import com.nornerix.app.antstore.activity.MainActivity;
import com.nornerix.app.antstore.server.Backend;
import com.nornerix.app.antstore.service.UpdateVersionService;
import com.nornerix.app.antstore.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    private Backend backend;
    private Application app;

    @Before
    public void setUp() {
        // Each test gets a fresh backend, so changes to backend.db, such as the app version, stay
        // within that test.
        backend = TestSupport.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** LaunchActivity through its 3 s fade and the requests it sends. */
    private LaunchActivity splash(Intent intent) {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
        // One second of main-looper time is run first so the start-up requests go out. Settling
        // then lets their replies be handled before the remaining three seconds finish the fade.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        TestSupport.settle();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return activity;
    }

    private void savedLogin(String count, String password) {
        // old_version 1 is written with every saved login; the first-run test writes none and gets
        // the guide, so these runs skip it.
        TestSupport.prefs().edit().putInt("old_version", 1).putBoolean("islogin", true).putBoolean("autologin", true)
                .putString("count", count).putString("password", password).commit();
    }

    @Test
    public void launcherShowsSplashThenGuideOnlyOnFirstRun() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // With no place and no stored city, the home tab asks for one after the splash has started.
        assertEquals(CityChangeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        Intent toSplash = shadowOf(main).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), toSplash.getComponent().getClassName());

        // Preferences persist within the test, so this first splash goes to the guide, while the
        // second, run with the same intent, starts nothing.
        LaunchActivity first = splash(toSplash);
        assertTrue(first.isFinishing());
        Intent toGuide = shadowOf(first).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), toGuide.getComponent().getClassName());
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, toGuide).setup().get();
        // The guide's commit button finishes the guide; whatever makes the second splash skip the
        // guide is already set by then.
        guide.findViewById(R.id.btn_commit).performClick();
        assertTrue(guide.isFinishing());

        LaunchActivity second = splash(toSplash);
        assertTrue(second.isFinishing());
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void savedAccountLogsInAgainWithoutUpdateDialog() {
        savedLogin("13800000001", "123456");
        LaunchActivity activity = splash(new Intent());
        assertEquals(1, Utils.getLoginId(activity));
        // redbagnum and the zero shop id come from member 1's backend record, so the login reply
        // was stored.
        assertEquals("2", TestSupport.prefs().getString("redbagnum", null));
        assertEquals(0, Utils.getLoginShopId(activity));
        // No dialog appears, since the backend's version is not newer.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        TestSupport.assertSentOverTls(backend, "user/checklogin", "getappinfo.aspx");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedPasswordClearsTheLogin() {
        savedLogin("13800000001", "wrong-password");
        LaunchActivity activity = splash(new Intent());
        assertFalse(Utils.isLogin(activity));
        // A refused password logs out and also removes the cached user_info.
        assertNull(TestSupport.prefs().getString("user_info", null));
    }

    @Test
    public void savedPlatformChecksItsOpenId() {
        savedLogin("", "");
        // login_type 1 with empty count and password sends the splash down the platform path,
        // which checks the signed-in open id.
        TestSupport.prefs().edit().putInt("login_type", 1).commit();
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        wechat.signIn("wx-openid-2", "李四", "m", "");
        wechat.authorize();
        try {
            LaunchActivity activity = splash(new Intent());
            assertEquals(2, Utils.getLoginId(activity));
            // The stored type is read back as 2 after the platform login, not the 1 written above.
            assertEquals(2, Utils.getLoginType(activity));
            assertEquals(1, Utils.getLoginShopId(activity));
            TestSupport.assertSentOverTls(backend, "user/thirdchecklogin");
        } finally {
            // Platform state lives on the ShareSDK object, not in preferences, so it is reset even
            // when an assert fails.
            wechat.signIn(null, null, null, null);
            wechat.removeAccount(true);
        }
    }

    @Test
    public void splashMovesOnWhenTheLoginOrVersionCheckFails() throws Exception {
        savedLogin("13800000001", "123456");
        // With the backend offline, both the password path and, further down, the platform path
        // must still end with the splash finishing.
        TestSupport.offline(true);
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        try {
            assertTrue(splash(new Intent()).isFinishing());
            TestSupport.prefs().edit().putInt("login_type", 1).commit();
            wechat.signIn("wx-openid-2", "李四", "m", "");
            wechat.authorize();
            assertTrue(splash(new Intent()).isFinishing());
        } finally {
            TestSupport.offline(false);
            wechat.signIn(null, null, null, null);
            wechat.removeAccount(true);
        }
        // Back online, but with no version in the app record, the version check fails and the
        // splash must still finish.
        backend.db.getJSONObject("app").remove("version");
        assertTrue(splash(new Intent()).isFinishing());
    }

    @Test
    public void newerVersionOffersTheUpdateService() throws Exception {
        // Version "2" is newer than the installed one, and mounted storage gives the download
        // somewhere to go.
        backend.db.getJSONObject("app").put("version", "2");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        savedLogin("13800000001", "123456");
        LaunchActivity activity = splash(new Intent());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本,是否更新?", shadowOf(dialog).getMessage().toString());
        // The splash stays open while the update dialog is showing.
        assertFalse(activity.isFinishing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Robolectric only records started services, so the service is built and started by hand
        // below.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("com.nornerix.app.antstore.service.updateversionservice.costompackagename", service.getAction());
        assertEquals("http://down.store.example/app/antstore.apk", service.getStringExtra("url"));
        assertTrue(activity.isFinishing());

        Robolectric.buildService(UpdateVersionService.class, service).create().startCommand(0, 1);
        File apk = new File(Environment.getExternalStorageDirectory(), "antstore/download/antstore.apk");
        byte[] expected = backend.db.getJSONObject("app").getString("package").getBytes("UTF-8");
        // The download runs off the main thread, so the test polls for up to ten seconds until the
        // file is as long as the package.
        for (long end = System.currentTimeMillis() + 10000; apk.length() < expected.length && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        assertArrayEquals(expected, Files.readAllBytes(apk.toPath()));
    }
}
