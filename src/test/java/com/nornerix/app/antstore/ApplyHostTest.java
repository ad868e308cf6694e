/*
 * Tests applying to host a shop for a building, a floor, a community floor and a community. Each
 * application starts from the matching select screen, goes through the form of the host activity
 * that screen opens, and ends with a check of the newest row in the backend's shops array and of
 * what follows. setUp starts the backend, stores a city and school in preferences and logs in
 * member 1 before each test. apply() walks the same three screens for every host form. The two
 * community forms end with RESULT_OK, while the building and floor forms start a new MainActivity.
 */
package com.nornerix.app.antstore;

import android.app.Activity;
import android.content.Intent;

import com.nornerix.app.antstore.activity.ApplyBuildingHostActivity;
import com.nornerix.app.antstore.activity.ApplyFloorHostActivity;
import com.nornerix.app.antstore.activity.ApplySocietyBuildingHostActivity;
import com.nornerix.app.antstore.activity.ApplySocietyHostActivity;
import com.nornerix.app.antstore.activity.MainActivity;
import com.nornerix.app.antstore.activity.SelectBuildingActivity;
import com.nornerix.app.antstore.activity.SelectCommunityActivity;
import com.nornerix.app.antstore.activity.SelectCommunityFloorActivity;
import com.nornerix.app.antstore.activity.SelectFloorActivity;
import com.nornerix.app.antstore.server.Backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.nornerix.app.antstore.LoginTest.click;
import static com.nornerix.app.antstore.LoginTest.open;
import static com.nornerix.app.antstore.LoginTest.type;
import static com.nornerix.app.antstore.PickersTest.login;
import static com.nornerix.app.antstore.PickersTest.next;
import static com.nornerix.app.antstore.PickersTest.show;
import static com.nornerix.app.antstore.PickersTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApplyHostTest {
    private Backend backend;

    @Before
    public void setUp() throws JSONException {
        // The returned Backend's db and member records are what the assertions read and change.
        backend = TestSupport.start();
        TestSupport.prefs().edit().putString("city_id_2", "1").putInt("school_id", 1).commit();
        // Member 1 is the account whose ShopState the tests below change.
        login(backend, 1);
    }

    /** The three steps: the notes, the form, the submitted page. */
    private static void apply(Activity host) {
        // The order matches the screens: btn_next leaves the notes, the name is typed into the
        // form, btn_commit submits, and btn_finish closes the submitted page.
        click(host, R.id.btn_next);
        type(host, R.id.et_name, "张三");
        click(host, R.id.btn_commit);
        click(host, R.id.btn_finish);
    }

    private JSONObject lastShop() throws JSONException {
        // Expects at least one shop. On an empty array, index -1 makes getJSONObject throw
        // JSONException.
        JSONArray shops = backend.db.getJSONArray("shops");
        return shops.getJSONObject(shops.length() - 1);
    }

    @Test
    public void buildingHostApplicationOpensHomeAndIsThenPending() throws JSONException {
        TestSupport.prefs().edit().putString("city_str", "北京").commit();
        // main is kept so the test can check that the building flow finishes it.
        MainActivity main = open(MainActivity.class, new Intent());
        SelectBuildingActivity building = show(SelectBuildingActivity.class, new Intent());
        // Taps the apply view in row 1, which the BuildID assertion ties to building 2.
        tap(building, R.id.lv_build, 1, R.id.tv_apple);
        ApplyBuildingHostActivity host = open(ApplyBuildingHostActivity.class, next(building, ApplyBuildingHostActivity.class));
        apply(host);
        assertEquals(2, lastShop().getInt("BuildID"));
        assertEquals("张三", lastShop().getString("FamilyName"));
        assertTrue(main.isFinishing());
        // getIntExtra falls back to 0, so a new MainActivity started without home=1 fails here.
        assertEquals(1, next(host, MainActivity.class).getIntExtra("home", 0));

        // The same member tries again. This time the select screen only shows a toast and starts
        // nothing.
        building = show(SelectBuildingActivity.class, new Intent());
        tap(building, R.id.lv_build, 1, R.id.tv_apple);
        assertEquals("您已申请店铺", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(building).getNextStartedActivity());
    }

    @Test
    public void rejectedFloorHostAppliesAgain() throws JSONException {
        open(MainActivity.class, new Intent());
        // With ShopState 4, the floor tap shows the rejection toast and still opens the floor
        // form. Submitting that form moves the state to 2.
        backend.member(1).put("ShopState", 4);
        TestSupport.prefs().edit().putInt("bulid_id", 1).commit();
        SelectFloorActivity floor = show(SelectFloorActivity.class, new Intent().putExtra("build_id", "1").putExtra("build_name", "1号楼"));
        tap(floor, R.id.country_lvcountry, 1, R.id.tv_apple);
        assertEquals("您的申请被驳回,请重新申请", ShadowToast.getTextOfLatestToast());
        ApplyFloorHostActivity host = open(ApplyFloorHostActivity.class, next(floor, ApplyFloorHostActivity.class));
        apply(host);
        // Row 1 of the floor list gives LayID 2.
        assertEquals(2, lastShop().getInt("LayID"));
        assertEquals(2, backend.member(1).getInt("ShopState"));
        assertEquals(1, next(host, MainActivity.class).getIntExtra("home", 0));
    }

    @Test
    public void communityAndCommunityBuildingHostApplicationsReturnOk() throws JSONException {
        TestSupport.prefs().edit().putInt("she_id", 1).commit();
        SelectCommunityFloorActivity floor = show(SelectCommunityFloorActivity.class, new Intent().putExtra("she_id", "1").putExtra("she_name", "阳光小区"));
        tap(floor, R.id.country_lvcountry, 0, R.id.tv_apple);
        ApplySocietyBuildingHostActivity building = open(ApplySocietyBuildingHostActivity.class, next(floor, ApplySocietyBuildingHostActivity.class));
        apply(building);
        // This form ends by setting RESULT_OK rather than opening MainActivity.
        assertEquals(Activity.RESULT_OK, shadowOf(building).getResultCode());
        // Row 0 of the community floor list gives LayID 11.
        assertEquals(11, lastShop().getInt("LayID"));

        // ShopState goes back to 0 before the second application; the building test shows that a
        // member who has applied is refused at the select screen.
        backend.member(1).put("ShopState", 0);
        SelectCommunityActivity community = show(SelectCommunityActivity.class, new Intent());
        tap(community, R.id.lv_build, 1, R.id.tv_apple);
        ApplySocietyHostActivity host = open(ApplySocietyHostActivity.class, next(community, ApplySocietyHostActivity.class));
        apply(host);
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        // Row 1 of the community list is saved with University 2 and CTypeID 2.
        assertEquals(2, lastShop().getInt("University"));
        assertEquals(2, lastShop().getInt("CTypeID"));
    }
}
