/*
 * Robolectric tests of the goods screens, run as the owner of shop 1 against the Backend's db.
 * They cover sorting, search and class filters of the goods list, paging and pull-to-refresh,
 * shelving and stock cuts, and batch actions. They also cover profit shares set by building and
 * floor shops, class editing, moving goods between classes, and adding platform goods. setUp
 * starts the backend and logs member 2 in as type 2. Floor-shop tests call owner(3), which
 * rewrites the member's Type and logs in again. Most helpers end with a settle step, so the views
 * and the db rows they change can be asserted straight after.
 */
package com.nornerix.app.antstore;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.nornerix.app.antstore.activity.BatchProcessGoodsActivity;
import com.nornerix.app.antstore.activity.DivClassGoodsHalfActivity;
import com.nornerix.app.antstore.activity.DivMarketManageBuildingActivity;
import com.nornerix.app.antstore.activity.DivMarketManageFloorActivity;
import com.nornerix.app.antstore.activity.GoodsDivClassEditorActivity;
import com.nornerix.app.antstore.activity.GoodsDivClassListActivity;
import com.nornerix.app.antstore.activity.GoodsManageActivity;
import com.nornerix.app.antstore.activity.NotDivClassGoodsActivity;
import com.nornerix.app.antstore.activity.SelectGoodsDivClassActivity;
import com.nornerix.app.antstore.server.Backend;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static com.nornerix.app.antstore.LoginTest.click;
import static com.nornerix.app.antstore.LoginTest.open;
import static com.nornerix.app.antstore.LoginTest.type;
import static com.nornerix.app.antstore.StockTest.list;
import static com.nornerix.app.antstore.StockTest.tap;
import static com.nornerix.app.antstore.StockTest.text;
import static com.nornerix.app.antstore.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoodsTest {
    /**
     * Fresh for each test from setUp. Tests seed extra rows into its db before opening screens and
     * read changed rows back with find.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.start();
        owner(2);
    }

    /** Logs the owner of shop 1 (member 2) in as a shop of this type. */
    private void owner(int type) throws Exception {
        // Type is written into the member record before the login, so the session uses it. A
        // second call in the middle of a test logs in again with the new type.
        backend.member(2).put("Type", type);
        TestSupport.loginAs(backend, 2);
    }

    /** Types into the open NewClassDialog and confirms. */
    private static void confirm(String text) {
        // Works on whichever dialog opened last, so call it right after the tap that opens one.
        // The stock-cut test calls it three times in a row, first with a refused input.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.tv_content)).setText(text);
        dialog.findViewById(R.id.tv_confirm).performClick();
        TestSupport.settle();
    }

    private static void pull(Activity activity) {
        // The listener is read by reflection from the SwipeRefreshLayout's private mListener field
        // and called directly. This runs a refresh without a swipe gesture, but it depends on that
        // field name in the support library.
        SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(activity.findViewById(R.id.srl_refresh), "mListener");
        listener.onRefresh();
        TestSupport.settle();
    }

    /** Opens the screen while the backend can't be reached, so its first list request fails. */
    private static <T extends Activity> T openOffline(Class<T> type) throws Exception {
        // The screen gets id "2" and its first load fails. offline is switched back off in
        // finally, so the steps after this one reach the backend even if opening throws.
        TestSupport.offline(true);
        try {
            T activity = open(type, new Intent().putExtra("id", "2"));
            TestSupport.settle();
            return activity;
        } finally {
            TestSupport.offline(false);
        }
    }

    /** Flings the list to its end: the list sees its last row, then comes to rest. */
    static void scrollToEnd(RecyclerView list) {
        // The list is measured and laid out at 480 by 400 so it has a size to scroll in. The large
        // scrollBy reaches the last row. The one-pixel smoothScrollBy followed by stopScroll
        // brings the scroll state back to idle. The settle then lets the next page arrive.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 400);
        list.scrollBy(0, 100000);
        list.smoothScrollBy(0, 1);
        list.stopScroll();
        TestSupport.settle();
    }

    /** Picks a class in the class popup of a goods list: -1 all, -2 unclassified, else that row of the popup. */
    private static void pickClass(Activity activity, int row) {
        click(activity, R.id.ll_div_class);
        // The popup is taken as the application's latest popup window, so this must follow the tap
        // above that shows it.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Negative rows pick the popup's fixed entries, -1 for all classes and -2 for the
        // unclassified goods. A row of 0 or more indexes the popup's class list.
        if (row < 0) {
            popup.findViewById(row == -1 ? R.id.tv_all_div_class : R.id.tv_not_div_class).performClick();
        } else {
            row((RecyclerView) popup.findViewById(R.id.rl_div_class), row).performClick();
        }
        TestSupport.settle();
    }

    /** A button of the batch screen's bottom bar (its rows have buttons of the same ids). */
    private static TextView bar(Activity batch, int id) {
        // Searches under the parent of check_all, so the bottom bar's button is found, not a row
        // button that shares its id.
        return (TextView) ((View) batch.findViewById(R.id.check_all).getParent()).findViewById(id);
    }

    private static boolean checked(RecyclerView list, int position) {
        return ((CheckBox) row(list, position).findViewById(R.id.ck_goods_red)).isChecked();
    }

    @Test
    public void myGoodsAreSortedSearchedAndFilteredByClass() throws Exception {
        GoodsManageActivity manage = open(GoodsManageActivity.class, new Intent());
        RecyclerView goods = list(manage);
        // The default order puts "矿泉水" first with a 29% return rate. Sorting by sales puts "薯片"
        // first, and sorting by profit puts "方便面" third.
        assertEquals("矿泉水", text(row(goods, 0), R.id.tv_name));
        assertEquals("29%", text(row(goods, 0), R.id.tv_return_rata));
        click(manage, R.id.ll_sell_count);
        assertEquals("薯片", text(row(goods, 0), R.id.tv_name));
        click(manage, R.id.ll_profit);
        assertEquals("方便面", text(row(goods, 2), R.id.tv_name));
        // After a search for "面", a re-sort keeps the filter and leaves one row. Clearing the
        // search and picking -2 then leaves the single unclassified good.
        type(manage, R.id.et_goods, "面");
        TestSupport.settle();
        click(manage, R.id.ll_sell_count);
        assertEquals(1, goods.getAdapter().getItemCount());
        assertEquals("方便面", text(row(goods, 0), R.id.tv_name));
        type(manage, R.id.et_goods, "");
        pickClass(manage, -2);
        assertEquals(1, goods.getAdapter().getItemCount());
        assertEquals("薯片", text(row(goods, 0), R.id.tv_name));
    }

    @Test
    public void aClassPickOrAPullAfterLoadingMoreStartsFromTheFirstPage() throws Exception {
        JSONArray stock = backend.db.getJSONArray("stock");
        // Copies of stock row 0 with ids 4 to 24 add 21 goods to the three seeded ones, 24 in all.
        // The first page holds 20, as the pull at the end shows, so the scroll must load a second
        // page of 4.
        for (int i = 4; i <= 24; i++) {
            stock.put(new JSONObject(stock.getJSONObject(0).toString()).put("ID", i));
        }
        GoodsManageActivity manage = open(GoodsManageActivity.class, new Intent());
        RecyclerView goods = list(manage);
        scrollToEnd(goods);
        assertEquals(24, goods.getAdapter().getItemCount());
        // Picking class row 1 replaces all 24 loaded rows with that class's one good instead of
        // adding to them.
        pickClass(manage, 1);
        assertEquals(1, goods.getAdapter().getItemCount());
        assertEquals("方便面", text(row(goods, 0), R.id.tv_name));
        pickClass(manage, -1);
        scrollToEnd(goods);
        assertEquals(24, goods.getAdapter().getItemCount());
        // After both pages are loaded, a pull shows only the first 20 again.
        pull(manage);
        assertEquals(20, goods.getAdapter().getItemCount());
    }

    @Test
    public void aGoodIsShelvedAndUnshelvedButNotWithoutStock() throws Exception {
        GoodsManageActivity manage = open(GoodsManageActivity.class, new Intent());
        RecyclerView goods = list(manage);
        // Row 2 is stock ID 3. Unshelving sets its State to 0 and the button then reads "上架".
        tap(goods, 2, R.id.tv_add_market);
        assertEquals("下架成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, backend.find("stock", "ID", "3").getInt("State"));
        assertEquals("上架", text(row(goods, 2), R.id.tv_add_market));
        // With no stock, shelving is refused by a toast and State stays 0.
        tap(goods, 2, R.id.tv_add_market);
        assertEquals("库存为0,不能上架", ShadowToast.getTextOfLatestToast());
        assertEquals(0, backend.find("stock", "ID", "3").getInt("State"));
        // The screen only sees the new Store of 5 after the pull reloads the list. The shelving
        // after that succeeds and the button reads "下架" again.
        backend.find("stock", "ID", "3").put("Store", 5);
        pull(manage);
        tap(goods, 2, R.id.tv_add_market);
        assertEquals("上架成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, backend.find("stock", "ID", "3").getInt("State"));
        assertEquals("下架", text(row(goods, 2), R.id.tv_add_market));
    }

    @Test
    public void stockIsReducedButNotBelowWhatIsThere() throws Exception {
        GoodsManageActivity manage = open(GoodsManageActivity.class, new Intent());
        RecyclerView goods = list(manage);
        // Row 1 is stock ID 2 with Store 10. An empty amount and 11 are both refused by toasts and
        // change nothing. Then 4 leaves 6 in the db and on the row.
        tap(goods, 1, R.id.iv_jian);
        confirm("");
        assertEquals("请输入减少数量", ShadowToast.getTextOfLatestToast());
        confirm("11");
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
        assertEquals(10, backend.find("stock", "ID", "2").getInt("Store"));
        confirm("4");
        assertEquals(6, backend.find("stock", "ID", "2").getInt("Store"));
        assertEquals("6", text(row(goods, 1), R.id.tv_count));

        // The batch screen's minus button applies the same empty-amount check, so the store stays
        // at 6.
        BatchProcessGoodsActivity batch = open(BatchProcessGoodsActivity.class, new Intent());
        tap(list(batch), 1, R.id.iv_jian);
        confirm("");
        assertEquals("请输入减少数量", ShadowToast.getTextOfLatestToast());
        assertEquals(6, backend.find("stock", "ID", "2").getInt("Store"));
    }

    @Test
    public void tapsOnAListThatFailedToLoadDoNothing() throws Exception {
        // Opened offline, the batch list stays empty, so check-all followed by unshelve and delete
        // changes nothing. Stock 1 keeps State 1.
        BatchProcessGoodsActivity batch = openOffline(BatchProcessGoodsActivity.class);
        click(batch, R.id.check_all);
        bar(batch, R.id.tv_below_market).performClick();
        bar(batch, R.id.tv_delete).performClick();
        TestSupport.settle();
        assertEquals(1, backend.find("stock", "ID", "1").getInt("State"));

        // With nothing loaded, next leaves the class picker open, and sure on the platform list
        // adds no stock row for GoodID 4.
        DivClassGoodsHalfActivity half = openOffline(DivClassGoodsHalfActivity.class);
        click(half, R.id.tv_next);
        assertFalse(half.isFinishing());

        SelectGoodsDivClassActivity select = openOffline(SelectGoodsDivClassActivity.class);
        click(select, R.id.tv_sure);
        assertNull(backend.find("stock", "GoodID", "4"));
    }

    @Test
    public void goodsListsLoadMoreAfterAShortSearchOrTheClassPopup() throws Exception {
        JSONArray stock = backend.db.getJSONArray("stock"), platform = backend.db.getJSONArray("goods");
        // 21 stock copies bring the shop to 24 goods. Platform good index 3 is copied 21 times as
        // "面包" with ids 5 to 25, and with the original makes 22 goods in the list opened with id
        // "2".
        for (int i = 4; i <= 24; i++) {
            stock.put(new JSONObject(stock.getJSONObject(0).toString()).put("ID", i));
            platform.put(new JSONObject(platform.getJSONObject(3).toString()).put("ID", i + 1).put("GoodName", "面包"));
        }
        GoodsManageActivity manage = open(GoodsManageActivity.class, new Intent());
        RecyclerView goods = list(manage);
        // Opening the class popup and dismissing it without a pick must leave load-more working:
        // the scroll still reaches all 24.
        click(manage, R.id.ll_div_class);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        scrollToEnd(goods);
        assertEquals(24, goods.getAdapter().getItemCount());
        // A search typed and then cleared resets the list to its first page. Paging still works
        // afterwards, so the next scroll again reaches 24.
        type(manage, R.id.et_goods, "面");
        TestSupport.settle();
        type(manage, R.id.et_goods, "");
        TestSupport.settle();
        scrollToEnd(goods);
        assertEquals(24, goods.getAdapter().getItemCount());

        SelectGoodsDivClassActivity select = open(SelectGoodsDivClassActivity.class, new Intent().putExtra("id", "2"));
        RecyclerView platformGoods = list(select);
        // The platform list behaves the same way: "饼" matches only the original good, and after
        // the search is cleared the scroll loads all 22.
        type(select, R.id.et_content, "饼");
        TestSupport.settle();
        assertEquals(1, platformGoods.getAdapter().getItemCount());
        type(select, R.id.et_content, "");
        TestSupport.settle();
        scrollToEnd(platformGoods);
        assertEquals(22, platformGoods.getAdapter().getItemCount());
    }

    @Test
    public void checkedGoodsAreUnshelvedAndDeletedTogether() throws Exception {
        GoodsManageActivity manage = open(GoodsManageActivity.class, new Intent());
        // The batch screen is opened with the very intent the manage screen started, so its result
        // can be handed back to that screen at the end.
        click(manage, R.id.batch_process);
        Intent toBatch = shadowOf(manage).getNextStartedActivity();
        BatchProcessGoodsActivity batch = open(BatchProcessGoodsActivity.class, toBatch);
        RecyclerView goods = list(batch);
        assertEquals(3, goods.getAdapter().getItemCount());
        // Check-all then unshelve sets State 0 on every good and empties this list.
        click(batch, R.id.check_all);
        bar(batch, R.id.tv_below_market).performClick();
        TestSupport.settle();
        assertEquals(0, goods.getAdapter().getItemCount());
        assertEquals(0, backend.find("stock", "ID", "2").getInt("State"));

        // Tapping ll_bottom_frame switches to the unshelved goods, where the bar's button reads
        // "上架". Two rows are checked there and deleted from the db.
        click(batch, R.id.ll_bottom_frame);
        assertEquals("上架", bar(batch, R.id.tv_below_market).getText().toString());
        row(goods, 0).performClick();
        row(goods, 1).performClick();
        bar(batch, R.id.tv_delete).performClick();
        TestSupport.settle();
        assertNull(backend.find("stock", "ID", "1"));
        assertNull(backend.find("stock", "ID", "2"));
        // Handing back RESULT_CANCELED is enough for the manage screen to reload. It shows the one
        // good left, still unshelved.
        shadowOf(manage).receiveResult(toBatch, Activity.RESULT_CANCELED, null);
        RecyclerView left = list(manage);
        assertEquals(1, left.getAdapter().getItemCount());
        assertEquals("上架", text(row(left, 0), R.id.tv_add_market));
    }

    @Test
    public void aSingleShelvingKeepsTheOtherChecksOnTheirRows() throws Exception {
        BatchProcessGoodsActivity batch = open(BatchProcessGoodsActivity.class, new Intent());
        RecyclerView goods = list(batch);
        // Row 1 is checked, and then row 0 is unshelved on its own. The check must follow its
        // good, so "方便面" moves up to row 0 and stays checked. The bar's unshelve then acts on
        // stock 2 only, leaving stock 3 shelved.
        row(goods, 1).performClick();
        tap(goods, 0, R.id.tv_below_market);
        assertEquals(0, backend.find("stock", "ID", "1").getInt("State"));
        assertEquals("方便面", text(row(goods, 0), R.id.tv_name));
        assertTrue(checked(goods, 0));
        bar(batch, R.id.tv_below_market).performClick();
        TestSupport.settle();
        assertEquals(0, backend.find("stock", "ID", "2").getInt("State"));
        assertEquals(1, backend.find("stock", "ID", "3").getInt("State"));
    }

    @Test
    public void oneGoodsSharesAreSavedByABuildingAndAFloorShop() throws Exception {
        // Taken before the screens run. The assertions below expect this same object to show the
        // values they save.
        JSONObject good = backend.find("stock", "ID", "1");
        GoodsManageActivity manage = open(GoodsManageActivity.class, new Intent());
        tap(list(manage), 0, R.id.tv_share_profit);
        DivMarketManageBuildingActivity building = open(DivMarketManageBuildingActivity.class, shadowOf(manage).getNextStartedActivity());
        TestSupport.settle();
        // Rates are shown as percentages and saved as fractions. A shown 29 is ReturnRate 0.29,
        // and typing 6 saves FirstRate 0.06. The floor price 1.6 is saved unchanged as
        // RealStockPrice.
        assertEquals("29", text(building, R.id.et_back_profit));
        assertEquals("1.5", text(building, R.id.et_floor_price));
        type(building, R.id.et_first_rate, "6");
        type(building, R.id.et_floor_price, "1.6");
        click(building, R.id.tv_next);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(building.isFinishing());
        assertEquals(0.29, good.getDouble("ReturnRate"), 1e-9);
        assertEquals(0.06, good.getDouble("FirstRate"), 1e-9);
        assertEquals(1.6, good.getDouble("RealStockPrice"), 1e-9);

        // As a type 3 shop, the same button opens the floor screen. Its third-rate entry of 1
        // saves 0.01 and leaves ReturnRate at 0.29.
        owner(3);
        manage = open(GoodsManageActivity.class, new Intent());
        tap(list(manage), 0, R.id.tv_share_profit);
        DivMarketManageFloorActivity floor = open(DivMarketManageFloorActivity.class, shadowOf(manage).getNextStartedActivity());
        assertEquals("29", text(floor, R.id.et_back_profit));
        type(floor, R.id.et_third_rate, "1");
        click(floor, R.id.tv_next);
        assertTrue(floor.isFinishing());
        assertEquals(0.01, good.getDouble("ThirdRate"), 1e-9);
        assertEquals(0.29, good.getDouble("ReturnRate"), 1e-9);
    }

    @Test
    public void allGoodsSharesAreSavedByABuildingAndAFloorShop() throws Exception {
        // Opened with no good in the intent, the building screen sets shares for every good. It
        // shows a building rate of 80 and a return of 10. Typing 12 saves ReturnRate 0.12 on
        // stocks 1 and 3.
        DivMarketManageBuildingActivity building = open(DivMarketManageBuildingActivity.class, new Intent());
        TestSupport.settle();
        assertEquals("80", text(building, R.id.et_building_rate));
        assertEquals("10", text(building, R.id.et_back_profit));
        type(building, R.id.et_back_profit, "12");
        click(building, R.id.tv_next);
        assertTrue(building.isFinishing());
        assertEquals(0.12, backend.find("stock", "ID", "1").getDouble("ReturnRate"), 1e-9);
        assertEquals(0.12, backend.find("stock", "ID", "3").getDouble("ReturnRate"), 1e-9);

        owner(3);
        // The floor screen then shows the 12 saved above. A third rate of 1 is saved on stock 2 as
        // 0.01, with ReturnRate still 0.12.
        DivMarketManageFloorActivity floor = open(DivMarketManageFloorActivity.class, new Intent());
        TestSupport.settle();
        assertEquals("12", text(floor, R.id.et_back_profit));
        type(floor, R.id.et_third_rate, "1");
        click(floor, R.id.tv_next);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0.01, backend.find("stock", "ID", "2").getDouble("ThirdRate"), 1e-9);
        assertEquals(0.12, backend.find("stock", "ID", "2").getDouble("ReturnRate"), 1e-9);
    }

    @Test
    public void classesAreAddedRenamedAndDeleted() throws Exception {
        GoodsDivClassEditorActivity editor = open(GoodsDivClassEditorActivity.class, new Intent());
        RecyclerView classes = list(editor);
        // A new class named in the dialog is appended as the third row.
        click(editor, R.id.ll_new_class);
        confirm("日用");
        assertEquals(3, classes.getAdapter().getItemCount());
        assertEquals("日用", text(row(classes, 2), R.id.tv_name));

        // Edit mode gives each row rename and delete buttons. Deleting class 2 also sets ClassID 0
        // on stock 2.
        click(editor, R.id.ll_editor_class);
        tap(classes, 0, R.id.iv_update);
        confirm("酒水");
        assertEquals("酒水", backend.find("classes", "ID", "1").getString("TypeName"));
        assertEquals("酒水", text(row(classes, 0), R.id.tv_name));
        tap(classes, 1, R.id.iv_delete);
        assertNull(backend.find("classes", "ID", "2"));
        assertEquals(0, backend.find("stock", "ID", "2").getInt("ClassID"));
        assertEquals(2, classes.getAdapter().getItemCount());
    }

    @Test
    public void checkedGoodsAreMovedIntoAnotherClass() throws Exception {
        GoodsDivClassEditorActivity editor = open(GoodsDivClassEditorActivity.class, new Intent());
        // Tapping class row 0 opens that class's goods under its name "饮料". Checking "矿泉水" and
        // tapping the action opens the class picker.
        row(list(editor), 0).performClick();
        NotDivClassGoodsActivity goods = open(NotDivClassGoodsActivity.class, shadowOf(editor).getNextStartedActivity());
        assertEquals("饮料", text(goods, R.id.tv_title));
        RecyclerView rows = list(goods);
        assertEquals("矿泉水", text(row(rows, 0), R.id.tv_name));
        row(rows, 0).performClick();
        click(goods, R.id.tv_action);

        Intent toClasses = shadowOf(goods).getNextStartedActivity();
        DivClassGoodsHalfActivity half = open(DivClassGoodsHalfActivity.class, toClasses);
        // Picking class row 1 and then next returns code 11 and moves stock 1 to ClassID 2.
        // Handing code 11 back makes the first class's list reload empty.
        row(list(half), 1).performClick();
        click(half, R.id.tv_next);
        assertEquals(11, shadowOf(half).getResultCode());
        assertEquals(2, backend.find("stock", "ID", "1").getInt("ClassID"));
        shadowOf(goods).receiveResult(toClasses, 11, null);
        assertEquals(0, list(goods).getAdapter().getItemCount());

        // The unclassified entry lists "薯片".
        click(editor, R.id.rl_not_div_goods);
        NotDivClassGoodsActivity unclassified = open(NotDivClassGoodsActivity.class, shadowOf(editor).getNextStartedActivity());
        assertEquals("薯片", text(row(list(unclassified), 0), R.id.tv_name));
    }

    @Test
    public void platformGoodsAreAddedToMyShop() throws Exception {
        GoodsManageActivity manage = open(GoodsManageActivity.class, new Intent());
        click(manage, R.id.select_goods);
        Intent toTypes = shadowOf(manage).getNextStartedActivity();
        GoodsDivClassListActivity types = open(GoodsDivClassListActivity.class, toTypes);
        // Platform type row 1 lists one good, "饼干". Adding it creates a shop 1 stock row with
        // GoodID 4, unshelved with State 0, and ReturnRate 0.1.
        row(list(types), 1).performClick();
        SelectGoodsDivClassActivity select = open(SelectGoodsDivClassActivity.class, shadowOf(types).getNextStartedActivity());
        RecyclerView goods = list(select);
        assertEquals(1, goods.getAdapter().getItemCount());
        assertEquals("饼干", text(row(goods, 0), R.id.tv_name));
        row(goods, 0).performClick();
        click(select, R.id.tv_sure);
        assertTrue(select.isFinishing());
        JSONObject added = backend.find("stock", "GoodID", "4");
        assertEquals(1, added.getInt("ShopID"));
        assertEquals(0, added.getInt("State"));
        assertEquals(0.1, added.getDouble("ReturnRate"), 1e-9);
        // Handing the type screen's result back reloads the manage list to four goods.
        shadowOf(manage).receiveResult(toTypes, Activity.RESULT_CANCELED, null);
        assertEquals(4, list(manage).getAdapter().getItemCount());
    }

    @Test
    public void aPullAfterLoadingMoreShowsTheFirstPageOnly() throws Exception {
        // Types 3 to 25 join the two seeded ones, 25 in all. That is over one page of 20, so the
        // scroll loads all 25 and a pull cuts the list back to the first 20.
        for (int i = 3; i <= 25; i++) {
            backend.db.getJSONArray("platformtypes").put(new JSONObject().put("ID", i).put("TypeName", "类" + i));
        }
        GoodsDivClassListActivity types = open(GoodsDivClassListActivity.class, new Intent());
        RecyclerView list = list(types);
        scrollToEnd(list);
        assertEquals(25, list.getAdapter().getItemCount());
        pull(types);
        assertEquals(20, list.getAdapter().getItemCount());
    }
}
