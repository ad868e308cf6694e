/*
 * Robolectric tests for password login, registration, third-party sign-up and password reset, run
 * against the Backend test server. The static helpers open, type and click are shared with
 * HomeTest, and click settles after every tap so server replies are handled before asserts.
 * smsCode finds the verification code in the backend's sms record for the phone, so sign-up flows
 * never need a real code. Tests check toasts, result codes, login preferences read through Utils,
 * backend member records and which paths were sent over TLS.
 */
package com.nornerix.app.antstore;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.nornerix.app.antstore.activity.CityChangeActivity;
import com.nornerix.app.antstore.activity.FindPasswordActivity;
import com.nornerix.app.antstore.activity.LoginActivity;
import com.nornerix.app.antstore.activity.PlatformRegisterActivity;
import com.nornerix.app.antstore.activity.RegisterActivity;
import com.nornerix.app.antstore.server.Backend;
import com.nornerix.app.antstore.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Backend backend;

    @Before
    public void setUp() {
        backend = TestSupport.start();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // No settle here, unlike click, so callers that need start-up replies settle themselves.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Settling after the tap lets the request it sent be answered, so a caller can read the
        // toast, result code or preferences straight away.
        TestSupport.settle();
    }

    private LoginActivity login(String phone, String password) {
        LoginActivity activity = open(LoginActivity.class, new Intent());
        type(activity, R.id.et_phone, phone);
        type(activity, R.id.et_password, password);
        click(activity, R.id.btn_commit);
        return activity;
    }

    /** Types the phone, asks for the SMS code, and types the code the gateway was asked to send. */
    private void smsCode(Activity activity, String phone) throws Exception {
        type(activity, R.id.et_phone, phone);
        click(activity, R.id.bt_get_sms);
        // This read must come after the get-SMS click has settled, because the backend only then
        // holds a code for the phone.
        type(activity, R.id.et_check_code, backend.db.getJSONObject("sms").getString(phone));
    }

    @Test
    public void passwordLoginWritesLoginAndCityPrefs() {
        // A served stored city lets the login finish at once, without the city picker.
        TestSupport.prefs().edit().putString("city_str", "北京").commit();
        LoginActivity activity = login("13800000001", "123456");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, Utils.getLoginId(activity));
        assertEquals("1", Utils.getCityId_1(activity));
        assertEquals(1, TestSupport.prefs().getInt("shop_id_1", 0));
        // Both shop ids and the school name come from the backend's data for the city, written at
        // login.
        assertEquals(2, TestSupport.prefs().getInt("shop_id_2", 0));
        assertEquals("北京大学", TestSupport.prefs().getString("shop_id_school_1", null));
        TestSupport.assertSentOverTls(backend, "user/checklogin");
    }

    @Test
    public void refusedLoginsShowTheirMessages() {
        login("", "123456");
        // An empty phone is refused with a toast; the wrong password below gets the server's
        // message, and the activity stays open and logged out.
        assertEquals("请输入用户名/手机号/邮箱", ShadowToast.getTextOfLatestToast());
        LoginActivity activity = login("13800000001", "bad-password");
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(Utils.isLogin(activity));
    }

    @Test
    public void loginWithoutServedCityPicksOneThenFinishes() {
        for (String city : new String[]{"", "拉萨"}) {
            // Both an empty and an unserved city open the picker; each pass uses a new
            // LoginActivity with the same member.
            TestSupport.prefs().edit().putString("city_str", city).commit();
            LoginActivity activity = login("13800000001", "123456");
            Intent picker = shadowOf(activity).getNextStartedActivity();
            assertEquals(CityChangeActivity.class.getName(), picker.getComponent().getClassName());
            assertFalse(activity.isFinishing());
            // Result code 2 with a city_result extra, as the picker returns; only then does the
            // login finish with RESULT_OK.
            shadowOf(activity).receiveResult(picker, 2, new Intent().putExtra("city_result", "北京"));
            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        }
    }

    @Test
    public void thirdPartyLoginCompletesTheAccountWithAnSmsCode() throws Exception {
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        // The open id is unknown to the backend, so the WeChat tap leads to sign-up instead of a
        // direct login.
        wechat.signIn("wx-new", "王五", "m", "");
        try {
            LoginActivity login = open(LoginActivity.class, new Intent());
            click(login, R.id.iv_weixin);
            Intent next = shadowOf(login).getNextStartedActivity();
            // Rebuilt as after a rotation: the sign-up keeps its listener and platform.
            PlatformRegisterActivity register = Robolectric.buildActivity(PlatformRegisterActivity.class, next).setup().recreate().get();
            smsCode(register, "13900000009");
            type(register, R.id.et_password, "abcdef");
            click(register, R.id.btn_commit);
            // After sign-up the stored login_type is 1, and the backend member for the new phone
            // carries the platform's open id.
            assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
            assertEquals(1, TestSupport.prefs().getInt("login_type", 0));
            assertEquals("wx-new", backend.findMember("Tel", "13900000009").getString("OpenID"));
            TestSupport.assertSentOverTls(backend, "user/thirdregister");
            // Login finishes once the sign-up's OK result comes back to it.
            shadowOf(login).receiveResult(next, Activity.RESULT_OK, null);
            assertTrue(login.isFinishing());
        } finally {
            wechat.signIn(null, null, null, null);
            wechat.removeAccount(true);
        }
    }

    @Test
    public void thirdPartyLoginWithoutAnAccountStaysOnLogin() {
        LoginActivity login = open(LoginActivity.class, new Intent());
        // With no QQ account signed in, authorization fails: a toast and no next screen.
        click(login, R.id.iv_qq);
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void registerLogsTheNewMemberIn() throws Exception {
        RegisterActivity activity = open(RegisterActivity.class, new Intent());
        smsCode(activity, "13900000008");
        type(activity, R.id.et_password, "123");
        click(activity, R.id.btn_commit);
        // A three-character password is refused locally; the seven-character one below passes.
        assertEquals("密码至少为六位", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.et_password, "secret1");
        type(activity, R.id.et_recommend_phone, "13800000001");
        click(activity, R.id.btn_commit);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(Utils.isLogin(activity));
        // The recommender's phone belongs to member 1, so the new member's ParentID is 1.
        assertEquals(1, backend.findMember("Tel", "13900000008").getInt("ParentID"));
        TestSupport.assertSentOverTls(backend, "user/register");
    }

    @Test
    public void wrongSmsCodeIsRefused() throws Exception {
        RegisterActivity activity = open(RegisterActivity.class, new Intent());
        smsCode(activity, "13900000008");
        // The real code is overwritten with "x" after it was sent, so only the code check can
        // fail.
        type(activity, R.id.et_check_code, "x");
        type(activity, R.id.et_password, "secret1");
        click(activity, R.id.btn_commit);
        assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void resetPasswordFillsTheLoginField() throws Exception {
        LoginActivity login = open(LoginActivity.class, new Intent());
        click(login, R.id.tv_forget_password);
        Intent next = shadowOf(login).getNextStartedActivity();
        FindPasswordActivity find = open(FindPasswordActivity.class, next);
        // The recommender field is hidden when the shared sign-up form is used for a reset.
        assertEquals(View.GONE, find.findViewById(R.id.et_recommend_phone).getVisibility());
        smsCode(find, "13800000001");
        type(find, R.id.et_password, "newpass1");
        click(find, R.id.btn_commit);
        assertEquals(Activity.RESULT_OK, shadowOf(find).getResultCode());
        // The backend stores the new password, and once the result comes back, Login shows it in
        // its own password field.
        assertEquals("newpass1", backend.findMember("Tel", "13800000001").getString("Password"));
        TestSupport.assertSentOverTls(backend, "user/findpassword");
        shadowOf(login).receiveResult(next, Activity.RESULT_OK, null);
        assertEquals("newpass1", ((EditText) login.findViewById(R.id.et_password)).getText().toString());
    }
}
