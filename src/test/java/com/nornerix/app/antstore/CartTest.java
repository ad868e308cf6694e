/*
 * Tests the cart across the shop tab, the goods detail page and the cart popup, on to checkout by
 * pickup or by delivery. setUp logs in member 1, stores a city and sets MineApplication.shop_id_1
 * to shop 1. Cart rows are seeded straight into the backend's carts array. The popup is read from
 * the application's latest popup window after a settle, and the pay helper picks online or offline
 * in the pay dialog and returns the alert that follows. Picker results are replayed on the
 * delivery form with its original request intent. Assertions check both the screens and the
 * backend's carts, orders, stock and redbags.
 */
package com.nornerix.app.antstore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.nornerix.app.antstore.activity.EnvelopesActivity;
import com.nornerix.app.antstore.activity.GoodsDetailsActivity;
import com.nornerix.app.antstore.activity.LoginActivity;
import com.nornerix.app.antstore.activity.MainActivity;
import com.nornerix.app.antstore.activity.MineOrderListActivity;
import com.nornerix.app.antstore.activity.OrderOnLinePayActivity;
import com.nornerix.app.antstore.activity.PayMoneyDeTailsFirstActivity;
import com.nornerix.app.antstore.activity.PayMoneyDeTailsSecondActivity;
import com.nornerix.app.antstore.activity.SelectFloorSampleActivity;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.fragment.YiShopCityFragment;
import com.nornerix.app.antstore.server.Backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.nornerix.app.antstore.LoginTest.click;
import static com.nornerix.app.antstore.LoginTest.open;
import static com.nornerix.app.antstore.LoginTest.type;
import static com.nornerix.app.antstore.PickersTest.next;
import static com.nornerix.app.antstore.PickersTest.show;
import static com.nornerix.app.antstore.PickersTest.tap;
import static com.nornerix.app.antstore.PickersTest.text;
import static com.nornerix.app.antstore.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CartTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.start();
        TestSupport.loginAs(backend, 1);
        TestSupport.prefs().edit().putString("city_str", "北京").commit();
        // This static is set in every setUp because one test changes it to -1.
        MineApplication.shop_id_1 = 1;
    }

    /** count of good in member 1's cart, as shoppingcart/Insert leaves it. */
    private void inCart(int good, int count) throws JSONException {
        JSONArray carts = backend.db.getJSONArray("carts");
        // The row is written directly with no request, and its ID is length + 1. GoodCount is the
        // quantity.
        carts.put(new JSONObject().put("ID", carts.length() + 1).put("MemberID", 1).put("ShopID", 1).put("GoodID", good).put("GoodCount", count));
    }

    private static GoodsDetailsActivity detail(String id) {
        // The good's id is passed as a String extra.
        return show(GoodsDetailsActivity.class, new Intent().putExtra("id", id));
    }

    /** The cart popup's view, after its cart request. */
    private static View popup() {
        // Settles first so the popup's cart request has answered. If no popup was shown,
        // getLatestPopupWindow gives null and getContentView throws.
        TestSupport.settle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static String shown(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Picks PayDialog choice (tv_first online, tv_second offline); returns the order's dialog. */
    private static AlertDialog pay(Activity activity, int choice) {
        click(activity, R.id.btn_next);
        // The chosen view is clicked in the latest dialog, the order request settles, and the
        // latest AlertDialog is returned.
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        TestSupport.settle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void returnFrom(Activity caller, Intent request, Activity picked) {
        // request must be the exact intent that opened the picker, as next returned it, so the
        // caller matches the result to its request.
        shadowOf(caller).receiveResult(request, shadowOf(picked).getResultCode(), shadowOf(picked).getResultIntent());
        TestSupport.settle();
    }

    @Test
    public void goodIsAddedToTheCartFromTheShopListAndFromItsDetail() {
        MainActivity main = open(MainActivity.class, new Intent());
        YiShopCityFragment shop = ShopTest.shopTab(main);
        RecyclerView all = ShopTest.page(shop, null, "id", -1);
        // The cart button on row 1 adds one of that good, which brings the tab's count to 1.
        row(all, 1).findViewById(R.id.iv_shop_btn).performClick();
        TestSupport.settle();
        assertEquals("1", ShopTest.tabText(shop, R.id.tv_car_count));

        row(all, 0).performClick();
        GoodsDetailsActivity water = show(GoodsDetailsActivity.class, next(main, GoodsDetailsActivity.class));
        assertEquals("矿泉水", text(water, R.id.tv_name));
        assertEquals("15.0", text(water, R.id.tv_price));
        assertEquals("20", text(water, R.id.tv_count));
        click(water, R.id.iv_shop_btn);
        assertEquals("已加入购物车", ShadowToast.getTextOfLatestToast());
        assertEquals("2", text(water, R.id.tv_car_count));
        // 19.0 is 15.0 for this water plus 4.0 for the good added from row 1.
        assertEquals("19.0", text(water, R.id.tv_car_price));

        click(detail("3"), R.id.iv_shop_btn);
        // Good 3 has no stock, so adding it only shows a toast.
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapsBeforeTheGoodOrWithoutItsShopOpenNothing() throws Exception {
        TestSupport.offline(true); // the good's details never come
        try {
            click(detail("1"), R.id.iv_shop_btn);
        } finally {
            TestSupport.offline(false);
        }
        assertEquals(0, backend.db.getJSONArray("carts").length());

        MineApplication.shop_id_1 = -1; // no shop picked in the city, so the shop request finds none
        inCart(2, 1);
        GoodsDetailsActivity noodles = detail("2");
        // The popup lists the one seeded noodles. Going to pay then finds no shop and starts
        // nothing.
        click(noodles, R.id.bottom_buy_car);
        popup().findViewById(R.id.tv_go_pay_money).performClick();
        assertEquals("未获取到店铺信息", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(noodles).getNextStartedActivity());
    }

    @Test
    public void loggedOutTheCartAsksForALoginThenShowsTheMembersCart() throws Exception {
        // Logs out by clearing islogin and removing user_info.
        TestSupport.prefs().edit().putBoolean("islogin", false).remove("user_info").commit();
        inCart(2, 2);
        GoodsDetailsActivity noodles = detail("2");
        click(noodles, R.id.iv_shop_btn);
        // The add button starts LoginActivity while logged out. next removes that intent, so the
        // next call below sees the cart button's login.
        next(noodles, LoginActivity.class);
        click(noodles, R.id.bottom_buy_car);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        Intent login = next(noodles, LoginActivity.class);
        TestSupport.loginAs(backend, 1);
        // After logging in, replaying RESULT_OK on the login request reloads the cart and shows
        // the member's 2 seeded noodles.
        shadowOf(noodles).receiveResult(login, Activity.RESULT_OK, null);
        TestSupport.settle();
        assertEquals("2", text(noodles, R.id.tv_car_count));
    }

    @Test
    public void cartCountsChangeInTheDetailPopupAndTheCartIsCleared() throws Exception {
        // Seeds noodles × 2 at 4.0 and water × 1 at 15.0, which totals 23.0.
        inCart(2, 2);
        inCart(1, 1);
        GoodsDetailsActivity noodles = detail("2");
        click(noodles, R.id.bottom_buy_car);
        View pop = popup();
        RecyclerView list = (RecyclerView) pop.findViewById(R.id.shop_car_rv);
        row(list, 0).findViewById(R.id.iv_plus).performClick();
        TestSupport.settle();
        // Plus on row 0 raises the noodles to 3, so there are 4 items and 3 × 4.0 + 15.0 = 27.0.
        assertEquals("4", shown(pop, R.id.pop_top_buy_car_tv));
        assertEquals("27.0", shown(pop, R.id.tv_car_price));
        assertEquals(3, backend.db.getJSONArray("carts").getJSONObject(0).getInt("GoodCount"));
        row(list, 1).findViewById(R.id.iv_minus).performClick();
        TestSupport.settle();
        // Minus on the single water removes its row, which leaves 3 × 4.0 = 12.0 and one row.
        assertEquals("12.0", shown(pop, R.id.tv_car_price));
        assertEquals(1, list.getAdapter().getItemCount());

        pop.findViewById(R.id.ll_delete).performClick();
        // Clearing asks for confirmation, and only the positive button empties carts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        assertEquals(0, backend.db.getJSONArray("carts").length());
        assertEquals("0", text(noodles, R.id.tv_car_count));
    }

    @Test
    public void smallCartIsPickedUpAndPlacedOfflineForTheShopOwner() throws Exception {
        inCart(2, 1);
        MainActivity main = open(MainActivity.class, new Intent());
        YiShopCityFragment shop = ShopTest.shopTab(main);
        shop.getView().findViewById(R.id.bottom_buy_car).performClick();
        popup().findViewById(R.id.tv_go_pay_money).performClick();
        PayMoneyDeTailsFirstActivity pickup = show(PayMoneyDeTailsFirstActivity.class, next(main, PayMoneyDeTailsFirstActivity.class));
        assertEquals("李四", text(pickup, R.id.tv_name));
        assertEquals("1号楼1层", text(pickup, R.id.tv_lay));
        // One noodles at 4.0 is a small enough cart to get the pickup page rather than the
        // delivery one.
        assertEquals("4.0", text(pickup, R.id.tv_price));

        // The offline choice creates order SO20260006 with IsSend 2. It lowers good 2's Store to
        // 9, empties the cart and adds a second order to the member's list.
        AlertDialog placed = pay(pickup, R.id.tv_second);
        assertTrue(shadowOf(placed).getMessage().toString().endsWith("请线下联系店主."));
        JSONObject order = backend.findOrder("OrderCode", "SO20260006");
        assertEquals(1, order.getInt("ShopID"));
        assertEquals(2, order.getInt("IsSend"));
        assertEquals(9, Backend.byId(backend.db.getJSONArray("stock"), 2).getInt("Store"));
        assertEquals(0, backend.db.getJSONArray("carts").length());
        assertEquals(2, OrdersTest.page(open(MineOrderListActivity.class, new Intent()), 0).getAdapter().getItemCount());
    }

    @Test
    public void bigCartIsDeliveredToAPickedFloorLessARedBagAndPaidOnline() throws Exception {
        // Water × 2 comes to 30.0 and leads to the delivery page.
        inCart(1, 2);
        GoodsDetailsActivity water = detail("1");
        click(water, R.id.bottom_buy_car);
        popup().findViewById(R.id.tv_go_pay_money).performClick();
        PayMoneyDeTailsSecondActivity delivery = show(PayMoneyDeTailsSecondActivity.class, next(water, PayMoneyDeTailsSecondActivity.class));
        assertEquals("张三", text(delivery, R.id.tv_name));

        click(delivery, R.id.tv_building);
        Intent pickFloor = next(delivery, SelectFloorSampleActivity.class);
        SelectFloorSampleActivity floors = show(SelectFloorSampleActivity.class, pickFloor);
        tap(floors, R.id.country_lvcountry, 0, -1);
        // The floor picked at row 0 comes back on its request intent and sets the building field
        // to 1层.
        returnFrom(delivery, pickFloor, floors);
        assertEquals("1层", text(delivery, R.id.tv_building));
        type(delivery, R.id.tv_room, "101");

        click(delivery, R.id.tv_red_bag);
        Intent pickBag = next(delivery, EnvelopesActivity.class);
        EnvelopesActivity bags = show(EnvelopesActivity.class, pickBag);
        row((RecyclerView) bags.findViewById(R.id.rv_list), 0).performClick();
        returnFrom(delivery, pickBag, bags);
        // Red bag row 0 takes 3.0 off, so 30.0 becomes 27.0.
        assertEquals("27.0", text(delivery, R.id.tv_price));

        // The online choice's alert is confirmed, which starts OrderOnLinePayActivity with the
        // order number and amount as strings.
        pay(delivery, R.id.tv_first).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        Intent online = next(delivery, OrderOnLinePayActivity.class);
        assertEquals("SO20260006", online.getStringExtra("OrderNo"));
        assertEquals("27.0", online.getStringExtra("OrderAmount"));
        JSONObject order = backend.findOrder("OrderCode", "SO20260006");
        assertEquals(1, order.getInt("IsSend"));
        // The address joins the picked floor text and the typed room.
        assertEquals("1层101", order.getString("ReceiveAddress"));
        TestSupport.assertSentOverTls(backend, "order/insertgoodorder");
        // The red bag used here, ID 1, is marked Used 1.
        assertEquals(1, Backend.byId(backend.db.getJSONArray("redbags"), 1).getInt("Used"));
    }
}
