/*
 * Robolectric tests of the customer side of a shop, run against the backend that TestSupport
 * starts: the shop tab of MainActivity, the owner's shop preview and the goods reviews list. Each
 * test opens activities and waits with TestSupport.settle until every queued request has been
 * answered. It then reads view text, tab counts and the item counts of pager pages, which it finds
 * by a fragment argument. setUp leaves member 1 logged in, a city saved and shop 1 chosen, and the
 * no-city and no-shop tests undo one of these before opening anything.
 */
package com.nornerix.app.antstore;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nornerix.app.antstore.activity.CityChangeActivity;
import com.nornerix.app.antstore.activity.GoodsDetailsActivity;
import com.nornerix.app.antstore.activity.GoodsReviewsListActivity;
import com.nornerix.app.antstore.activity.MainActivity;
import com.nornerix.app.antstore.activity.PreviewShopActivity;
import com.nornerix.app.antstore.activity.SelectFloorActivity;
import com.nornerix.app.antstore.activity.SelectSchoolActivity;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.fragment.YiShopCityFragment;
import com.nornerix.app.antstore.server.Backend;
import com.nornerix.app.antstore.view.TabFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.nornerix.app.antstore.LoginTest.click;
import static com.nornerix.app.antstore.LoginTest.open;
import static com.nornerix.app.antstore.PickersTest.next;
import static com.nornerix.app.antstore.PickersTest.show;
import static com.nornerix.app.antstore.PickersTest.text;
import static com.nornerix.app.antstore.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    /**
     * Fresh from TestSupport.start before each test; the tests that seed carts or edit shops
     * change its data directly.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // Must come first: it resets the backend data and the application statics that the later
        // steps and MainActivity read.
        backend = TestSupport.start();
        TestSupport.loginAs(backend, 1);
        // With a city saved, the shop tab loads the shop at once instead of asking for a city; the
        // no-city test removes this key to get the other path.
        TestSupport.prefs().edit().putString("city_str", "北京").commit();
        // Shop 1 is the shop the tab shows; -1 makes it ask for a shop instead.
        MineApplication.shop_id_1 = 1;
    }

    /** The shop tab of a MainActivity (tab 1 of its tab host). */
    static YiShopCityFragment shopTab(MainActivity main) {
        ((TabFragment) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // Switching tabs attaches the fragment and fires its requests, and settling lets them
        // answer before the fragment is looked up and read.
        TestSupport.settle();
        return (YiShopCityFragment) main.getSupportFragmentManager().findFragmentByTag("蚁商城");
    }

    /** The list of the pager page (a child fragment of host, or of the activity) whose argument key is value. */
    static RecyclerView page(Fragment host, FragmentActivity activity, String key, int value) {
        // Pages are added to the fragment manager once their data arrives, so the looper runs
        // first.
        TestSupport.settle();
        // With host null the activity's own manager holds the pages, as in the preview and reviews
        // screens; otherwise the pages are children of the shop fragment. Null entries are
        // skipped.
        for (Fragment page : (host == null ? activity.getSupportFragmentManager() : host.getChildFragmentManager()).getFragments()) {
            // Pages are told apart by an int argument: "id" is a category, with -1 for all goods,
            // and "cid" is a review class.
            if (page != null && page.getArguments().getInt(key) == value) {
                return (RecyclerView) page.getView().findViewById(R.id.rv_list);
            }
        }
        // Null when no page with that value has been created yet, for instance a pager item not
        // yet reached.
        return null;
    }

    static String tabText(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    static int tabs(FragmentActivity activity) {
        return ((TabLayout) activity.findViewById(R.id.tl)).getTabCount();
    }

    @Test
    public void shopFrontShowsTheShopItsCategoriesAndGoods() {
        MainActivity main = open(MainActivity.class, new Intent());
        YiShopCityFragment shop = shopTab(main);
        assertEquals("1号楼蚁店", tabText(shop, R.id.tv_shop_name));
        assertEquals("楼主", tabText(shop, R.id.tv_person_type));
        assertEquals("1号楼1层101", tabText(shop, R.id.tv_adress));
        assertEquals("单次消费满50元送5元", tabText(shop, R.id.tv_send));
        // Three tabs, and a first page of three goods, one of them in category 1.
        assertEquals(3, tabs(main));
        RecyclerView all = page(shop, null, "id", -1);
        assertEquals(3, all.getAdapter().getItemCount());
        assertEquals("矿泉水", ((TextView) row(all, 0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals(1, page(shop, null, "id", 1).getAdapter().getItemCount());
        // A goods row opens the detail with the goods ID passed as a string extra.
        row(all, 0).performClick();
        assertEquals("1", next(main, GoodsDetailsActivity.class).getStringExtra("id"));
    }

    @Test
    public void withNoShopTheTabAsksForOneAndTheShopChosenIsShown() {
        // Overrides setUp's choice so that the tab starts with no shop.
        MineApplication.shop_id_1 = -1;
        MainActivity main = open(MainActivity.class, new Intent());
        YiShopCityFragment shop = shopTab(main);
        assertEquals("请选择", tabText(shop, R.id.tv_floor_name));
        // With no shop the content is hidden and only the prompt to pick one shows.
        assertEquals(View.GONE, shop.getView().findViewById(R.id.all_content).getVisibility());
        shop.getView().findViewById(R.id.tv_go).performClick();
        next(main, SelectSchoolActivity.class);

        // The floor screen reads the building from this pref as well as from the intent extras;
        // the key is spelled as the app spells it.
        TestSupport.prefs().edit().putInt("bulid_id", 1).commit();
        SelectFloorActivity floor = show(SelectFloorActivity.class, new Intent().putExtra("build_id", "1").putExtra("build_name", "1号楼"));
        click(floor, R.id.ll_in_shop);
        // Choosing the floor's shop restarts MainActivity, which then loads the chosen shop and
        // the building name.
        MainActivity again = open(MainActivity.class, next(floor, MainActivity.class));
        TestSupport.settle();
        shop = (YiShopCityFragment) again.getSupportFragmentManager().findFragmentByTag("蚁商城");
        assertEquals("1号楼蚁店", tabText(shop, R.id.tv_shop_name));
        assertEquals("1号楼", tabText(shop, R.id.tv_build_name));
    }

    @Test
    public void withNoCityTheTabAsksForOneAndTheCityChosenLoadsTheCart() throws Exception {
        // Without a saved city the tab starts the city picker instead of loading.
        TestSupport.prefs().edit().remove("city_str").commit();
        // A cart line of member 1 in shop 1 with a count of 2, which the badge must show once a
        // city is picked.
        backend.db.getJSONArray("carts").put(new JSONObject().put("ID", 1).put("MemberID", 1).put("ShopID", 1).put("GoodID", 1).put("GoodCount", 2));
        MainActivity main = open(MainActivity.class, new Intent());
        YiShopCityFragment shop = shopTab(main);
        // The tab starts the picker twice; the second intent is the one answered below.
        next(main, CityChangeActivity.class);
        Intent picker = next(main, CityChangeActivity.class);
        // No dialog may still be up while the tab waits for a city.
        for (Dialog shown : ShadowDialog.getShownDialogs()) assertFalse(shown.isShowing());

        CityChangeActivity city = show(CityChangeActivity.class, picker);
        // Picks the city as a tap in the picker would, which sets the result the tab receives.
        city.colse("北京");
        TestSupport.settle();
        // Hands the picker's result back to MainActivity by hand, because Robolectric does not
        // pass it between activities on its own.
        shadowOf(main).receiveResult(picker, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        TestSupport.settle();
        // The badge shows the count of the cart line seeded above: 2.
        assertEquals("2", tabText(shop, R.id.tv_car_count));
    }

    @Test
    public void myShopIsPreviewed() throws Exception {
        // Member 2 owns shop 1, so the preview shows that shop.
        TestSupport.loginAs(backend, 2);
        PreviewShopActivity preview = show(PreviewShopActivity.class, new Intent());
        assertEquals("1号楼蚁店", text(preview, R.id.tv_shop_name));
        assertEquals("营业中", text(preview, R.id.tv_state));
        assertEquals(3, tabs(preview));
        assertEquals(3, page(null, preview, "id", -1).getAdapter().getItemCount());
    }

    @Test
    public void myShopIsPreviewedEvenWhenItsInfoLacksAField() throws Exception {
        TestSupport.loginAs(backend, 2);
        // Removes Type from the backend's shop record, so the shop info answer lacks that field.
        backend.find("shops", "ID", "1").remove("Type");
        PreviewShopActivity preview = show(PreviewShopActivity.class, new Intent());
        // The dialog is closed and the tabs are still built, so the missing field did not stop the
        // page.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(3, tabs(preview));
    }

    @Test
    public void reviewsAreReadInFourTabsOutOfFiveStars() {
        GoodsDetailsActivity detail = show(GoodsDetailsActivity.class, new Intent().putExtra("id", "1"));
        click(detail, R.id.view_evaluate);
        // The reviews list is opened with the intent the detail screen started.
        GoodsReviewsListActivity reviews = show(GoodsReviewsListActivity.class, next(detail, GoodsReviewsListActivity.class));
        // Four tabs; the first page, cid 0, lists three reviews.
        assertEquals(4, tabs(reviews));
        assertEquals(3, page(null, reviews, "cid", 0).getAdapter().getItemCount());
        ((ViewPager) reviews.findViewById(R.id.vp_pager22)).setCurrentItem(3);
        // Moving to pager item 3 creates that page, which carries cid 1 and holds one review rated
        // 1 out of 5 stars.
        RecyclerView bad = page(null, reviews, "cid", 1);
        assertEquals(1, bad.getAdapter().getItemCount());
        RatingBar stars = (RatingBar) row(bad, 0).findViewById(R.id.rb_reviews);
        assertEquals(1, stars.getRating(), 0.01);
        assertEquals(5, stars.getNumStars());
    }
}
