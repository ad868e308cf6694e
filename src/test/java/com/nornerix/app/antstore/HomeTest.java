/*
 * Robolectric tests that drive MainActivity's home tab against the Backend test server and check
 * what it shows, what it writes to preferences and which activity it starts. Each test starts a
 * fresh backend in setUp, seeds either a fake device location or a stored city, and opens
 * MainActivity through main(). Assertions then read the home fragment's views, the campus or
 * community child page, or the next started intent. tearDown clears the static device location so
 * a fix set in one test cannot reach the next. The helpers home, page, city and tap all find the
 * home fragment by its tag, so they depend on that tag staying the same.
 */
package com.nornerix.app.antstore;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.nornerix.app.antstore.activity.CityChangeActivity;
import com.nornerix.app.antstore.activity.LoginActivity;
import com.nornerix.app.antstore.activity.MainActivity;
import com.nornerix.app.antstore.activity.MarkChangeActivity;
import com.nornerix.app.antstore.activity.MsgClassActivity;
import com.nornerix.app.antstore.activity.SelectFloorActivity;
import com.nornerix.app.antstore.activity.SelectSchoolActivity;
import com.nornerix.app.antstore.activity.WebActivity;
import com.nornerix.app.antstore.activity.YiBorrowActivity;
import com.nornerix.app.antstore.activity.YiShopBuildingActivity;
import com.nornerix.app.antstore.fragment.HomeFragment;
import com.nornerix.app.antstore.fragment.SchoolFragment;
import com.nornerix.app.antstore.fragment.SocietyFragment;
import com.nornerix.app.antstore.server.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.nornerix.app.antstore.LoginTest.open;
import static com.nornerix.app.antstore.TestSupport.at;
import static com.nornerix.app.antstore.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Server started anew for each test; tests hand it to TestSupport.loginAs to sign in as a
     * member id before tapping login-gated views.
     */
    private Backend backend;

    @Before
    public void setUp() {
        backend = TestSupport.start();
    }

    @After
    public void tearDown() {
        // The fake location is static on LocationClient, so a test that expects no fix would
        // otherwise inherit the previous test's city.
        LocationClient.setDeviceLocation(null);
    }

    private static MainActivity main(Intent intent) {
        // Shared with LoginTest: this builds the activity and runs it through setup, but it does
        // not settle.
        MainActivity main = open(MainActivity.class, intent);
        // Settling here lets the work queued during start-up run, so callers read the finished
        // city and pages, not placeholders.
        TestSupport.settle();
        return main;
    }

    private static HomeFragment home(MainActivity main) {
        // Lookup is by fragment tag; if no fragment has this tag the result is null, and every
        // helper that calls getView on it throws.
        return (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("首页");
    }

    private static String city(MainActivity main) {
        return ((TextView) home(main).getView().findViewById(R.id.tv_city)).getText().toString();
    }

    /** The campus (SchoolFragment) or community (SocietyFragment) page of the home. */
    private static SchoolFragment page(MainActivity main, boolean community) {
        // The first child in list order whose SocietyFragment-ness equals the flag is returned:
        // with community false, the first child that is not a SocietyFragment; null when there is
        // no match.
        for (Fragment f : home(main).getChildFragmentManager().getFragments()) {
            if ((f instanceof SocietyFragment) == community) return (SchoolFragment) f;
        }
        return null;
    }

    private static Intent tap(MainActivity main, SchoolFragment page, int id) {
        page.getView().findViewById(id).performClick();
        TestSupport.settle();
        // Taking the next started intent also removes it from the queue, and it is null when the
        // click only switched a tab, as the anonymous shop tile does.
        return shadowOf(main).getNextStartedActivity();
    }

    private static void located(String city) {
        // Only the city name varies between tests; the GPS type marks it as a real fix, and the
        // coordinates are fixed.
        LocationClient.setDeviceLocation(new BDLocation(BDLocation.TypeGpsLocation, 39.9, 116.4, city));
    }

    @Test
    public void locatedCityIsShownAndItsShopsSaved() {
        located("北京");
        MainActivity main = main(new Intent());
        assertEquals("北京", city(main));
        // Both ids are the backend's records for the located city, so the asserts show that a
        // served city's ids reach preferences without any picker.
        assertEquals("1", TestSupport.prefs().getString("city_id_1", null));
        assertEquals(1, TestSupport.prefs().getInt("shop_id_1", 0));
    }

    @Test
    public void unservedCityOffersThePickerAndThePickIsShown() {
        located("拉萨");
        MainActivity main = main(new Intent());
        // A city the backend does not serve makes MainActivity start the city picker instead of
        // showing it.
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(CityChangeActivity.class.getName(), picker.getComponent().getClassName());
        // Returns result code 2 with a city_result extra, as the picker would, and the shown city
        // must then follow the pick.
        shadowOf(main).receiveResult(picker, 2, new Intent().putExtra("city_result", "上海"));
        assertEquals("上海", city(main));
    }

    @Test
    public void aCachedFixIsTakenAsNoLocation() {
        // 65: the location SDK's type for a fix served from its cache, none of the six types named.
        LocationClient.setDeviceLocation(new BDLocation(65, 39.9, 116.4, "北京"));
        MainActivity main = main(new Intent());
        assertEquals(CityChangeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // getLatestDialog would be null if no dialog had been created, so this shows a dialog was
        // opened and has already been dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withoutALocationTheStoredCityIsUsed() {
        TestSupport.prefs().edit().putString("city_str", "北京").commit();
        MainActivity main = main(new Intent());
        assertEquals("北京", city(main));
        // No picker is started, because the stored city_str stands in for the fix.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        assertEquals("1", TestSupport.prefs().getString("city_id_1", null));
    }

    @Test
    public void campusAndCommunityPagesSwitchAndTheChoiceIsKept() {
        TestSupport.prefs().edit().putString("city_str", "北京").commit();
        MainActivity main = main(new Intent());
        ViewPager pager = (ViewPager) home(main).getView().findViewById(R.id.vp_pager);
        // Page 1 is the campus page, which opens by default; the community tab maps to page 0.
        assertEquals(1, pager.getCurrentItem());
        View header = home(main).getView();
        header.findViewById(R.id.tv_society).performClick();
        assertEquals(0, pager.getCurrentItem());
        // The first value returned by at() must rise from the campus tab to the community tab to
        // the action icon, so the header order is checked.
        int school = at(header.findViewById(R.id.tv_school))[0], society = at(header.findViewById(R.id.tv_society))[0];
        assertTrue(school < society && society < at(header.findViewById(R.id.iv_action))[0]);
        // Choosing community stores ctypeid 2; a fresh MainActivity reads it back and opens on
        // page 0 instead of the default.
        assertEquals(2, TestSupport.prefs().getInt("ctypeid", 0));
        MainActivity again = main(new Intent());
        assertEquals(0, ((ViewPager) home(again).getView().findViewById(R.id.vp_pager)).getCurrentItem());
    }

    @Test
    public void bannerAdWithALinkOpensTheWebPage() {
        TestSupport.prefs().edit().putString("city_str", "北京").commit();
        MainActivity main = main(new Intent());
        ViewPager banner = (ViewPager) page(main, false).getView().findViewById(R.id.asvp_pager);
        assertEquals(2, banner.getAdapter().getCount());
        // The dot list must have as many items as the banner has ads, here two.
        assertEquals(2, ((RecyclerView) page(main, false).getView().findViewById(R.id.rv_dot)).getAdapter().getItemCount());
        banner.getChildAt(0).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The doubled slash is part of the expected value, so the link is compared exactly as the
        // app builds it.
        assertEquals("http://www.store.example//wap/ad1.aspx", web.getStringExtra("url"));
    }

    @Test
    public void messagesNeedALogin() throws Exception {
        TestSupport.prefs().edit().putString("city_str", "北京").commit();
        MainActivity main = main(new Intent());
        // With no login the action icon starts LoginActivity instead of the message list.
        home(main).getView().findViewById(R.id.iv_action).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        TestSupport.loginAs(backend, 1);
        home(main).getView().findViewById(R.id.iv_action).performClick();
        // The started intent is opened by hand, because Robolectric only records it.
        MsgClassActivity messages = open(MsgClassActivity.class, shadowOf(main).getNextStartedActivity());
        TestSupport.settle();
        RecyclerView list = (RecyclerView) messages.findViewById(R.id.rv_list);
        assertEquals("订单已发货", ((TextView) row(list, 0).findViewById(R.id.tv_title)).getText().toString());
        // Tapping the notice tab reloads the same list, so row 0 switches from the order message
        // to the platform notice.
        LoginTest.click(messages, R.id.tv_notice);
        assertEquals("平台公告", ((TextView) row(list, 0).findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void campusTilesLeadAsTheMembersRoleAllows() throws Exception {
        TestSupport.prefs().edit().putString("city_str", "北京").commit();
        MainActivity main = main(new Intent());
        SchoolFragment campus = page(main, false);
        // Anonymous, the shop tile starts nothing and switches MainActivity to tab 1.
        tap(main, campus, R.id.iv_ant_shop);
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        assertEquals(1, tabs.getCurrentTab());
        tabs.setCurrentTab(0);
        TestSupport.settle();
        // After switching back to tab 0, the campus page is looked up again instead of reusing the
        // earlier reference.
        campus = page(main, false);
        assertEquals(SelectSchoolActivity.class.getName(), tap(main, campus, R.id.iv_host_employ).getComponent().getClassName());

        // Once member 2 is signed in, the same tiles open their own screens, and the recruit tile
        // opens a web page instead of the school picker.
        TestSupport.loginAs(backend, 2);
        assertEquals(YiShopBuildingActivity.class.getName(), tap(main, campus, R.id.iv_ant_shop).getComponent().getClassName());
        assertEquals(SelectFloorActivity.class.getName(), tap(main, campus, R.id.iv_ant_box).getComponent().getClassName());
        assertEquals(YiBorrowActivity.class.getName(), tap(main, campus, R.id.iv_ant_borrow).getComponent().getClassName());
        // The campus page passes ctypeid "1"; the community page below passes "2" and also writes
        // 2 to preferences.
        assertEquals("1", tap(main, campus, R.id.iv_mark_exchange).getStringExtra("ctypeid"));
        Intent recruit = tap(main, campus, R.id.iv_host_employ);
        assertEquals("http://wap.campus.example//wap/about.aspx?id=4", recruit.getStringExtra("url"));
        assertTrue(recruit.getBooleanExtra("js", false));

        Intent exchange = tap(main, page(main, true), R.id.iv_mark_exchange);
        assertEquals(MarkChangeActivity.class.getName(), exchange.getComponent().getClassName());
        assertEquals("2", exchange.getStringExtra("ctypeid"));
        assertEquals(2, TestSupport.prefs().getInt("ctypeid", 0));
    }

    @Test
    public void campusBuildingAnsweredAfterLeavingIsDropped() throws Exception {
        TestSupport.prefs().edit().putString("city_str", "北京").commit();
        TestSupport.loginAs(backend, 2);
        // A controller is kept so the activity can be destroyed between the tap and the reply.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        TestSupport.settle();
        page(controller.get(), false).getView().findViewById(R.id.iv_ant_box).performClick();
        // Destroyed before settle, so the floor reply for the tapped tile only arrives after the
        // activity has gone.
        controller.pause().stop().destroy();
        TestSupport.settle();
        // No activity may be started from an answer that arrives after destroy.
        assertEquals(null, shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void shopAndHomeExtrasOpenTheirTabs() {
        TestSupport.prefs().edit().putString("city_str", "北京").commit();
        // The shop extra opens tab 1 directly; the home extra below opens tab 0.
        TabHost tabs = (TabHost) main(new Intent().putExtra("shop", 1)).findViewById(android.R.id.tabhost);
        assertEquals(1, tabs.getCurrentTab());
        tabs.setCurrentTab(3);
        assertEquals(3, tabs.getCurrentTab());
        assertEquals(0, ((TabHost) main(new Intent().putExtra("home", 1)).findViewById(android.R.id.tabhost)).getCurrentTab());
    }
}
