/*
 * Checks the fourth tab of the main screen under Robolectric against a backend started for each
 * test: the member header, the screens its rows open, daily check-in, sharing, shop state and
 * logout. setUp starts the backend, stores a city, logs in member 1, builds MainActivity, switches
 * tabs and settles. Every helper looks the tab's fragment up by tag again, so it reads whatever
 * view exists after the last settle. A row's target screen is built from the intent MainActivity
 * recorded and settled before the test reads it, so assertions see its loaded state.
 */
package com.nornerix.app.antstore;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TabHost;
import android.widget.TextView;

import com.nornerix.app.antstore.activity.FreebackAndHelpActivity;
import com.nornerix.app.antstore.activity.LoginActivity;
import com.nornerix.app.antstore.activity.MainActivity;
import com.nornerix.app.antstore.activity.SettingActivity;
import com.nornerix.app.antstore.activity.ShopStateCheckActivity;
import com.nornerix.app.antstore.activity.UserInfoActivity;
import com.nornerix.app.antstore.server.Backend;
import com.nornerix.app.antstore.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.nornerix.app.antstore.LoginTest.click;
import static com.nornerix.app.antstore.LoginTest.open;
import static com.nornerix.app.antstore.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineTest {
    /**
     * Each test reads member records here to confirm that the UI actually wrote to the backend.
     */
    private Backend backend;
    /**
     * Kept so the check-in test can drive the activity through pause, stop and destroy.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.start();
        // Written before MainActivity is built, so the preference is already present when the
        // activity starts.
        TestSupport.prefs().edit().putString("city_str", "北京").commit();
        TestSupport.loginAs(backend, 1);
        // setup() runs the activity through create, start and resume, so its views and fragments
        // exist once it returns.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        // The next line picks tab index 3, the fourth tab, and the settle that follows lets the
        // fragment build its view and finish its first requests.
        main = controller.get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        TestSupport.settle();
    }

    private Fragment mine() {
        // The tag lookup only finds the fragment once its tab has been shown, which is why setUp
        // switches tabs before any helper runs.
        return main.getSupportFragmentManager().findFragmentByTag("我的");
    }

    private String text(int id) {
        // The view must be a TextView; any other view type makes the cast throw.
        return ((TextView) mine().getView().findViewById(id)).getText().toString();
    }

    /** Taps a row of the mine tab and returns the screen it opens. */
    private <T extends Activity> T opens(int id, Class<T> type) {
        // The click only queues work, so the settle is needed before the started intent can be
        // checked.
        mine().getView().findViewById(id).performClick();
        TestSupport.settle();
        // getNextStartedActivity removes the intent from the queue, so a later call returns the
        // following start or null.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        T screen = open(type, next);
        TestSupport.settle();
        return screen;
    }

    @Test
    public void headerShowsTheMember() {
        assertEquals("张三", text(R.id.tv_name));
        assertEquals("13800000001", text(R.id.tv_phone));
        assertEquals("普通用户", text(R.id.tv_type));
        // Compares element 1 of the arrays TestSupport.at returns for the two views and requires
        // the header's value to be the smaller one.
        assertTrue(TestSupport.at(mine().getView().findViewById(R.id.ll_head))[1]
                < TestSupport.at(mine().getView().findViewById(R.id.view_userInfo))[1]);
    }

    @Test
    public void profileNameIsSaved() throws Exception {
        UserInfoActivity profile = opens(R.id.view_userInfo, UserInfoActivity.class);
        type(profile, R.id.et_name, "张小三");
        click(profile, R.id.btn_commit);
        // The profile screen must report RESULT_OK to its caller after the save succeeds.
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        // The new name must reach both the backend record and the locally stored login name.
        assertEquals("张小三", backend.member(1).getString("Name"));
        assertEquals("张小三", Utils.getLoginName(profile));
    }

    @Test
    public void settingsAndHelpScreens() {
        // The checkbox tap toggles it, and the assertion expects auto-login afterwards, so the
        // option starts off.
        SettingActivity settings = opens(R.id.view_setting, SettingActivity.class);
        ((CheckBox) settings.findViewById(R.id.cb_password)).performClick();
        assertTrue(Utils.isAutoLogin(settings));

        // The tab fragment still lives in main, so opens clicks there again and reads main's next
        // started intent, the help screen.
        FreebackAndHelpActivity help = opens(R.id.view_help, FreebackAndHelpActivity.class);
        assertEquals("如何开店?", ((TextView) ((ViewGroup) help.findViewById(R.id.ll_help)).getChildAt(0)
                .findViewById(R.id.tv_title)).getText().toString());
        // The first submit has empty content and must raise the prompt toast; only the second,
        // after typing, gets the thanks toast.
        click(help, R.id.btn_commit);
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        type(help, R.id.et_content, "希望增加夜间配送");
        click(help, R.id.btn_commit);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dailyCheckInOncePerDay() throws Exception {
        mine().getView().findViewById(R.id.iv_action).performClick();
        TestSupport.settle();
        assertEquals("签到成功,获得5积分", ShadowToast.getTextOfLatestToast());
        // After one check-in the coin count is 125. The second tap on the same day must leave the
        // count alone and show a different toast.
        assertEquals(125, backend.member(1).getInt("Coin"));
        mine().getView().findViewById(R.id.iv_action).performClick();
        TestSupport.settle();
        assertEquals("今天已经签到过了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkInAnsweredAfterLeavingIsDropped() throws Exception {
        mine().getView().findViewById(R.id.iv_action).performClick();
        // Leave once the stand-in has taken the check-in: its answer then waits for the main looper.
        for (int i = 0; i < 3000 && backend.member(1).getInt("Coin") != 125; i++) {
            // The loop makes at most 3000 polls of 10 ms, about 30 seconds, and stops as soon as
            // the backend shows 125 coins, so the teardown starts only after the request has
            // landed.
            Thread.sleep(10);
        }
        // The reply is still queued when the activity is torn down. The settle then runs it
        // against a destroyed activity, and the count must still be 125.
        controller.pause().stop().destroy();
        TestSupport.settle();
        assertEquals(125, backend.member(1).getInt("Coin"));
    }

    @Test
    public void shareGoesToTheShareStandIn() {
        mine().getView().findViewById(R.id.view_share).performClick();
        // With no share platform available, one toast reports that and also carries the
        // registration query with the member's phone.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("没有可分享的平台"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("reg.aspx?phone=13800000001"));
    }

    @Test
    public void shopApplicationStateIsShown() throws Exception {
        // Member 2 is logged in after MainActivity is built, but the state screen is created
        // afterwards, so it starts with member 2 logged in.
        TestSupport.loginAs(backend, 2);
        ShopStateCheckActivity state = opens(R.id.view_apply_state, ShopStateCheckActivity.class);
        assertEquals("店铺状态正常", ((TextView) state.findViewById(R.id.tv_state)).getText().toString());
    }

    @Test
    public void logOutAfterConfirming() {
        mine().getView().findViewById(R.id.view_logout).performClick();
        // No settle follows the confirm tap, so both the logout and the LoginActivity start must
        // already have happened when the handler returns.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertFalse(Utils.isLogin(main));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
