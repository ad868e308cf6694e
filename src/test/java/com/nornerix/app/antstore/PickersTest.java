/*
 * Tests the place pickers (school, building, floor, community and box list) and how a pick is
 * stored in preferences, in static fields on MineApplication or in results passed back. setUp
 * starts the backend and stores "1" as both city ids. Tests that enter a shop open a MainActivity
 * first, so that finishing it shows the entry happened. The helpers serve both ListView and
 * RecyclerView: count reads the adapter size, and tap builds a row straight from the adapter,
 * clicks a view in it and settles. Screens are chained by taking the next started intent with
 * next, which also checks the target class, and opening it with show.
 */
package com.nornerix.app.antstore;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nornerix.app.antstore.activity.CityChangeActivity;
import com.nornerix.app.antstore.activity.MainActivity;
import com.nornerix.app.antstore.activity.SelectBuildingActivity;
import com.nornerix.app.antstore.activity.SelectCommunityActivity;
import com.nornerix.app.antstore.activity.SelectCommunityFloorActivity;
import com.nornerix.app.antstore.activity.SelectFloorActivity;
import com.nornerix.app.antstore.activity.SelectSchoolActivity;
import com.nornerix.app.antstore.activity.YiBoxListActivity;
import com.nornerix.app.antstore.activity.YiShopBuildingActivity;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.server.Backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.nornerix.app.antstore.LoginTest.click;
import static com.nornerix.app.antstore.LoginTest.open;
import static com.nornerix.app.antstore.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PickersTest {
    /**
     * Tests read and change seeded records here, including the order and shop arrays.
     */
    private Backend backend;

    @Before
    public void setUp() {
        backend = TestSupport.start();
        // Both city keys are set so either picker starts in city 1.
        TestSupport.prefs().edit().putString("city_id_1", "1").putString("city_id_2", "1").commit();
    }

    static void login(Backend backend, int id) throws JSONException {
        // Logs in by writing the login flag and the member's public record straight into
        // preferences; the floor-host case later uses TestSupport.loginAs instead.
        TestSupport.prefs().edit().putBoolean("islogin", true)
                .putString("user_info", Backend.publicMember(backend.member(id)).toString()).commit();
    }

    /** Opens the activity and lets its first requests settle. */
    static <T extends Activity> T show(Class<T> type, Intent intent) {
        // The settle lets the screen's first requests answer before the test reads any list.
        T activity = open(type, intent);
        TestSupport.settle();
        return activity;
    }

    static int count(Activity activity, int listId) {
        View list = activity.findViewById(listId);
        // Any view that is not a ListView is cast to RecyclerView, so another list type throws.
        return list instanceof ListView ? ((ListView) list).getAdapter().getCount() : ((RecyclerView) list).getAdapter().getItemCount();
    }

    /** Taps view id (-1: the whole row) in row position of a ListView or RecyclerView, as its adapter binds it. */
    static void tap(Activity activity, int listId, int position, int id) {
        // The row is built from the adapter, not taken from the laid-out list, so it works without
        // layout or scrolling. It still carries the click listeners the adapter sets while
        // building or binding it.
        View list = activity.findViewById(listId), row;
        if (list instanceof ListView) {
            row = ((ListView) list).getAdapter().getView(position, null, (ListView) list);
        } else {
            RecyclerView.Adapter adapter = ((RecyclerView) list).getAdapter();
            // View type 0 is always requested, so adapters with several view types get their type
            // 0 layout here.
            RecyclerView.ViewHolder holder = adapter.createViewHolder((RecyclerView) list, 0);
            adapter.bindViewHolder(holder, position);
            row = holder.itemView;
        }
        (id == -1 ? row : row.findViewById(id)).performClick();
        // An id of -1 clicks the row itself; the settle lets any request the click starts answer.
        TestSupport.settle();
    }

    static Intent next(Activity activity, Class<?> type) {
        // The intent is removed from the queue; if nothing was started, getComponent throws on
        // null.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void schoolThenBuildingIsPickedAndStored() {
        SelectSchoolActivity school = show(SelectSchoolActivity.class, new Intent());
        // Two schools before filtering. Typing the city name narrows the list to one.
        assertEquals(2, count(school, R.id.country_lvcountry));
        type(school, R.id.et_city, "北京");
        TestSupport.settle();
        assertEquals(1, count(school, R.id.country_lvcountry));
        tap(school, R.id.country_lvcountry, 0, -1);
        // Tapping the school row both stores school_id 1 and starts the building picker.
        assertEquals(1, TestSupport.prefs().getInt("school_id", 0));
        SelectBuildingActivity building = show(SelectBuildingActivity.class, next(school, SelectBuildingActivity.class));
        assertEquals(2, count(building, R.id.lv_qu));
        // Building row 1 starts nothing, while row 0 starts the floor screen with its name and
        // stores "bulid_id", spelled as the app stores it.
        tap(building, R.id.lv_build, 1, R.id.rl_content);
        assertNull(shadowOf(building).getNextStartedActivity());
        tap(building, R.id.lv_build, 0, R.id.rl_content);
        assertEquals("1号楼", next(building, SelectFloorActivity.class).getStringExtra("build_name"));
        assertEquals(1, TestSupport.prefs().getInt("bulid_id", 0));
    }

    @Test
    public void floorsShowTheBuildingShopAndItsBoxesThenEnterTheShop() {
        // MainActivity is opened first so that entering the shop can be seen finishing it.
        MainActivity main = open(MainActivity.class, new Intent());
        TestSupport.prefs().edit().putInt("bulid_id", 1).commit();
        SelectFloorActivity floor = show(SelectFloorActivity.class, new Intent().putExtra("build_id", "1").putExtra("build_name", "1号楼"));
        assertEquals("1号楼蚁店", text(floor, R.id.tv_shop_name));
        assertEquals(2, count(floor, R.id.country_lvcountry));
        // The box button in floor row 0 opens the box list for that floor, which shows one box.
        tap(floor, R.id.country_lvcountry, 0, R.id.tv_hezi);
        YiBoxListActivity boxes = show(YiBoxListActivity.class, next(floor, YiBoxListActivity.class));
        assertEquals(1, count(boxes, R.id.rv_list));

        // Entering the shop finishes main, restarts MainActivity with "shop" 1 and sets shop_id_1
        // to 1.
        click(floor, R.id.ll_in_shop);
        assertTrue(main.isFinishing());
        assertEquals(1, next(floor, MainActivity.class).getIntExtra("shop", 0));
        assertEquals(1, MineApplication.shop_id_1);
    }

    @Test
    public void communityThenItsBuildingsAreShownAndItsShopEntered() {
        MainActivity main = open(MainActivity.class, new Intent());
        SelectCommunityActivity community = show(SelectCommunityActivity.class, new Intent());
        // Three buildings at first. Choosing district 1 empties the list, and district 0 brings
        // back buildings to pick.
        assertEquals(3, count(community, R.id.lv_build));
        tap(community, R.id.lv_qu, 1, R.id.tv_qu_name);
        assertEquals(0, count(community, R.id.lv_build));
        tap(community, R.id.lv_qu, 0, R.id.tv_qu_name);
        tap(community, R.id.lv_build, 0, R.id.rl_content);
        // Picking a building stores she_id 1 before the community floor screen starts.
        assertEquals(1, TestSupport.prefs().getInt("she_id", 0));
        SelectCommunityFloorActivity floor = show(SelectCommunityFloorActivity.class, next(community, SelectCommunityFloorActivity.class));
        assertEquals("阳光小区蚁店", text(floor, R.id.tv_shop_name));
        assertEquals(2, count(floor, R.id.country_lvcountry));

        // tv_action restarts the community picker. The test plays that round trip itself: it opens
        // the picker, taps community row 2, and hands the picker's result back to the floor with
        // receiveResult.
        click(floor, R.id.tv_action);
        Intent pick = next(floor, SelectCommunityActivity.class);
        SelectCommunityActivity again = show(SelectCommunityActivity.class, pick);
        tap(again, R.id.lv_build, 2, R.id.rl_content);
        shadowOf(floor).receiveResult(pick, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        TestSupport.settle();
        assertEquals("和平小区", text(floor, R.id.tv_build_name));
        assertEquals("和平小区蚁店", text(floor, R.id.tv_shop_name));
        // After the result, the floor shows the third community, its shop and that shop's closed
        // state.
        assertEquals("歇业", text(floor, R.id.tv_business_state));

        click(floor, R.id.ll_in_shop);
        assertTrue(main.isFinishing());
        assertEquals(1, next(floor, MainActivity.class).getIntExtra("shop", 0));
        // Entering this shop sets shop_id_2 to 4, while the started MainActivity still gets "shop"
        // 1.
        assertEquals(4, MineApplication.shop_id_2);
    }

    @Test
    public void enteringOrTransferringBeforeTheFloorsLoadDoesNothing() throws JSONException {
        MainActivity main = open(MainActivity.class, new Intent());
        for (Class<? extends Activity> type : Arrays.asList(SelectFloorActivity.class, SelectCommunityFloorActivity.class)) {
            synchronized (backend) { // the stand-in answers once the taps are done
                // Both screens get "zhuandan" "2", so the transfer button would move order 2 if
                // the floors had loaded.
                Activity floor = open(type, new Intent().putExtra("zhuandan", "2"));
                floor.findViewById(R.id.ll_in_shop).performClick();
                floor.findViewById(R.id.tv_sure_zhuandan).performClick();
                assertFalse(main.isFinishing());
            }
            TestSupport.settle();
        }
        // Order 2 still in shop 1 shows that neither transfer tap did anything.
        assertEquals(1, backend.findOrder("ID", "2").getInt("ShopID"));

        // With no open shop there, entering does nothing either.
        JSONArray shops = backend.db.getJSONArray("shops");
        for (int i = 0; i < shops.length(); i++) {
            // Every shop's ApplyState is set to 2, so the floors load but offer no open shop to
            // enter.
            shops.getJSONObject(i).put("ApplyState", 2);
        }
        for (Class<? extends Activity> type : Arrays.asList(SelectFloorActivity.class, SelectCommunityFloorActivity.class)) {
            show(type, new Intent()).findViewById(R.id.ll_in_shop).performClick();
            assertFalse(main.isFinishing());
        }
    }

    @Test
    public void inShopModeACancelledPickKeepsTheShopsPlace() {
        // The chained assignment sets all three static place ids to 1, while the preferences point
        // at city 2 and she_id 3. In shop mode the screens should keep the shop's place.
        MineApplication.shop_city_id = MineApplication.socitey_shop_city_id = MineApplication.socitey_shop_socitey_id = 1;
        TestSupport.prefs().edit().putString("city_id_1", "2").putString("city_id_2", "2").putInt("she_id", 3).commit();
        Intent shop = new Intent().putExtra("shop", 0).putExtra("one", 0);
        SelectSchoolActivity school = show(SelectSchoolActivity.class, shop);
        click(school, R.id.tv_action);
        // A cancelled city pick must leave the school list visible.
        shadowOf(school).receiveResult(next(school, CityChangeActivity.class), Activity.RESULT_CANCELED, null);
        TestSupport.settle();
        assertEquals(View.VISIBLE, school.findViewById(R.id.country_lvcountry).getVisibility());

        SelectCommunityActivity community = show(SelectCommunityActivity.class, shop);
        click(community, R.id.tv_action);
        Intent city = next(community, CityChangeActivity.class);
        shadowOf(community).receiveResult(city, Activity.RESULT_CANCELED, null);
        TestSupport.settle();
        assertEquals(View.VISIBLE, community.findViewById(R.id.lv_build).getVisibility());
        // Result code 2 with an empty intent hides the building list, unlike the cancel just
        // before.
        shadowOf(community).receiveResult(city, 2, new Intent());
        TestSupport.settle();
        assertEquals(View.GONE, community.findViewById(R.id.lv_build).getVisibility());

        SelectCommunityFloorActivity floor = show(SelectCommunityFloorActivity.class, shop);
        click(floor, R.id.tv_action);
        // RESULT_OK with null data keeps the floor on the shop's community.
        shadowOf(floor).receiveResult(next(floor, SelectCommunityActivity.class), Activity.RESULT_OK, null);
        TestSupport.settle();
        assertEquals("阳光小区蚁店", text(floor, R.id.tv_shop_name));
    }

    @Test
    public void soldOrderIsTransferredFromTheFloorAndTheBoxScreens() throws JSONException {
        login(backend, 2);
        // Building shop id 1 is stored before the floor screen opens in transfer mode.
        TestSupport.prefs().edit().putInt("bulid_shop_id2", 1).commit();
        SelectFloorActivity floor = show(SelectFloorActivity.class, new Intent().putExtra("zhuandan", "2"));
        tap(floor, R.id.country_lvcountry, 0, R.id.tv_hezi);
        Intent toBoxes = next(floor, YiBoxListActivity.class);
        assertTrue(floor.isFinishing());
        // Masking the flags checks that FLAG_ACTIVITY_FORWARD_RESULT is set, so the box list's
        // result goes to whoever started the floor screen, which has finished.
        assertEquals(Intent.FLAG_ACTIVITY_FORWARD_RESULT, toBoxes.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        YiBoxListActivity boxes = show(YiBoxListActivity.class, toBoxes);
        tap(boxes, R.id.rv_list, 0, R.id.tv_sure_zhuandan);
        // Transferring from a box returns result code 1 and moves order 2 to shop 3.
        assertEquals(1, shadowOf(boxes).getResultCode());
        assertEquals(3, backend.findOrder("ID", "2").getInt("ShopID"));

        TestSupport.loginAs(backend, 3);
        show(YiShopBuildingActivity.class, new Intent()); // the floor host's dashboard saves the building
        floor = show(SelectFloorActivity.class, new Intent().putExtra("zhuandan", "2"));
        // Transferring straight from the floor screen, as the floor host, returns code 1 and moves
        // order 2 back to shop 1.
        click(floor, R.id.tv_sure_zhuandan);
        assertEquals(1, shadowOf(floor).getResultCode());
        assertEquals(1, backend.findOrder("ID", "2").getInt("ShopID"));
    }
}
