/*
 * Robolectric tests of the shop owner's stock work against the backend: restocking from upstream
 * and paying from the balance, and returning goods. They also cover tracking and deleting restock
 * orders, confirming agreed returns, paging the returns list and editing shop settings. owner logs
 * member 2 in with a chosen member Type and copies the shop answer into the prefs the screens
 * read, so it must run before any activity is opened. Each intent an activity starts is taken from
 * its shadow and opened by hand, and results go back through receiveResult. Backend records are
 * read afterwards to check what the app sent.
 */
package com.nornerix.app.antstore;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.nornerix.app.antstore.activity.InGoodsManageActivity;
import com.nornerix.app.antstore.activity.InGoodsOrderInfoActivity;
import com.nornerix.app.antstore.activity.InGoodsOrderListActivity;
import com.nornerix.app.antstore.activity.InGoodsSureOrderActivity;
import com.nornerix.app.antstore.activity.OrderOnLinePayActivity;
import com.nornerix.app.antstore.activity.OutGoodsManageActivity;
import com.nornerix.app.antstore.activity.OutGoodsOrderActivity;
import com.nornerix.app.antstore.activity.OutGoodsOrderInfoActivity;
import com.nornerix.app.antstore.activity.OutGoodsSureOrderActivity;
import com.nornerix.app.antstore.activity.SelectWorkTimeActivity;
import com.nornerix.app.antstore.activity.ShopSettingActivity;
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

import java.io.ByteArrayInputStream;
import java.util.Collections;

import static com.nornerix.app.antstore.GoodsTest.scrollToEnd;
import static com.nornerix.app.antstore.LoginTest.click;
import static com.nornerix.app.antstore.LoginTest.open;
import static com.nornerix.app.antstore.LoginTest.type;
import static com.nornerix.app.antstore.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StockTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.start();
    }

    /** Logs the shop owner (member 2, shop 1) in as type, with the shop prefs the owner's dashboard saves from shop/AntShop. */
    private void owner(int type) throws Exception {
        // The member Type sets the role: these tests use 2 for the owner and 3 for the floor host,
        // whose return prices differ.
        backend.member(2).put("Type", type);
        TestSupport.loginAs(backend, 2);
        // Calls the backend's handler directly, without HTTP, to get the same shop answer the
        // dashboard would save.
        JSONObject shop = (JSONObject) backend.handle("shop/AntShop", Collections.singletonMap("shopid", "1"));
        // Each field goes under the pref key the order and setting screens read, with the keys
        // spelled as the app spells them; the address is saved under two keys.
        TestSupport.prefs().edit().putString("shop_info", shop.getString("data"))
                .putString("shop_receive_name", shop.getString("name")).putString("shop_receivete_l", shop.getString("tel"))
                .putString("shop_receive_address", shop.getString("address"))
                .putString("sp_key_shop_address2", shop.getString("address")).commit();
    }

    /**
     * Settles first, so the list reflects every answered request.
     */
    static RecyclerView list(Activity activity) {
        TestSupport.settle();
        return (RecyclerView) activity.findViewById(R.id.rv_list);
    }

    /** Types a count into a row's field the way a person does: the field has focus while typing. */
    private static void typeCount(RecyclerView list, int position, String count) {
        EditText field = (EditText) row(list, position).findViewById(R.id.et_count);
        // An empty string here clears the row's count, as the cleared-count test relies on.
        field.requestFocus();
        field.setText(count);
    }

    /**
     * Clicks a view inside a row, then lets any request the click fires be answered.
     */
    static void tap(RecyclerView list, int position, int id) {
        row(list, position).findViewById(id).performClick();
        TestSupport.settle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void restockIsPickedOrderedAndPaidFromTheBalance() throws Exception {
        owner(2);
        InGoodsManageActivity manage = open(InGoodsManageActivity.class, new Intent());
        RecyclerView goods = list(manage);
        assertEquals("矿泉水", text(row(goods, 0), R.id.tv_name));
        // Row 0 becomes 2 by typing and then 3 with plus; row 1 goes from 0 to 1.
        typeCount(goods, 0, "2");
        tap(goods, 0, R.id.iv_plus);
        tap(goods, 1, R.id.iv_plus);
        // 3 × 1.20 for row 0 plus 1 × 2.50 for row 1 gives 6.10. The 1.20 unit price is the total
        // of the cleared-count test, where row 0 alone counts 1, and 2.50 is the rest.
        assertEquals("6.10", text(manage, R.id.tv_totalPrice));
        click(manage, R.id.btn_commit);

        InGoodsSureOrderActivity sure = open(InGoodsSureOrderActivity.class, shadowOf(manage).getNextStartedActivity());
        // The confirm screen shows the receiver name saved by owner and lists the two picked rows.
        assertEquals("李四", text(sure, R.id.tv_name));
        assertEquals(2, ((RecyclerView) sure.findViewById(R.id.rv_list)).getAdapter().getItemCount());
        click(sure, R.id.btn_commit);
        assertEquals(Activity.RESULT_OK, shadowOf(sure).getResultCode());
        // Fails if this path reached the backend in plain HTTP.
        TestSupport.assertSentOverTls(backend, "good/insertstockorder");

        OrderOnLinePayActivity pay = open(OrderOnLinePayActivity.class, shadowOf(sure).getNextStartedActivity());
        // Picks the first payment row and pays; the order and the member are then read from the
        // backend.
        row((RecyclerView) pay.findViewById(R.id.rv_list), 0).performClick();
        click(pay, R.id.btn_commit);
        // The new order gets ID 3, after the seeded restock orders 1 and 2 that the tracking test
        // uses.
        JSONObject order = backend.find("stockorders", "ID", "3");
        // State 1 after payment; the amount of 6.1 and the first detail's count of 3 match the
        // picks above.
        assertEquals(1, order.getInt("State"));
        assertEquals(6.1, order.getDouble("OrderAmount"), 0.001);
        assertEquals(3, order.getJSONArray("Details").getJSONObject(0).getInt("GoodCount"));
        assertEquals(250.4, backend.member(2).getDouble("Balance"), 0.001);
    }

    @Test
    public void aClearedCountLeavesTheTotalAndTheOrder() throws Exception {
        owner(2);
        InGoodsManageActivity manage = open(InGoodsManageActivity.class, new Intent());
        RecyclerView goods = list(manage);
        // Each row counts 1 before row 1 is cleared.
        tap(goods, 0, R.id.iv_plus);
        tap(goods, 1, R.id.iv_plus);
        // An empty count must count as zero and drop its row.
        typeCount(goods, 1, "");
        click(manage, R.id.btn_commit);
        // Only row 0 at 1.20 stays in the total, and the goods extra sent to the confirm screen
        // holds just that one row.
        assertEquals("1.20", text(manage, R.id.tv_totalPrice));
        assertEquals(1, new JSONArray(shadowOf(manage).getNextStartedActivity().getStringExtra("goods")).length());
    }

    @Test
    public void restockBeyondTheUpstreamStockFails() throws Exception {
        owner(2);
        InGoodsManageActivity manage = open(InGoodsManageActivity.class, new Intent());
        // Two taps on row 0 make a count of 2.
        tap(list(manage), 0, R.id.iv_plus);
        tap(list(manage), 0, R.id.iv_plus);
        click(manage, R.id.btn_commit);
        // Upstream stock of goods 1 drops to 1 after the list was built, so only the server can
        // refuse the order.
        backend.find("goods", "ID", "1").put("Store", 1);
        InGoodsSureOrderActivity sure = open(InGoodsSureOrderActivity.class, shadowOf(manage).getNextStartedActivity());
        click(sure, R.id.btn_commit);
        // The refusal shows in the app's own dialog with a title and a message, and no order 3 is
        // stored.
        Dialog failed = ShadowDialog.getLatestDialog();
        assertEquals("下单失败", ((TextView) failed.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("库存不足", ((TextView) failed.findViewById(R.id.tv_msg)).getText().toString());
        assertNull(backend.find("stockorders", "ID", "3"));
    }

    @Test
    public void aCategoryPickShowsOnlyItsGoods() throws Exception {
        owner(2);
        OutGoodsManageActivity manage = open(OutGoodsManageActivity.class, new Intent());
        assertEquals(3, list(manage).getAdapter().getItemCount());
        click(manage, R.id.ll_action);
        // The class picker is a PopupWindow, found as the latest one Robolectric recorded.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView classes = (RecyclerView) popup.getContentView().findViewById(R.id.rl_div_class);
        assertEquals("食品", text(row(classes, 1), R.id.tv_name));
        // Picking class row 1 filters the three goods down to its one good.
        row(classes, 1).performClick();
        assertEquals(1, list(manage).getAdapter().getItemCount());
        assertEquals("方便面", text(row(list(manage), 0), R.id.tv_name));
    }

    @Test
    public void restockOrdersAreTrackedReceivedAndDeleted() throws Exception {
        owner(2);
        InGoodsOrderListActivity orders = open(InGoodsOrderListActivity.class, new Intent());
        // Switches to the shipped tab, whose page OrdersTest.page finds by state 5.
        click(orders, R.id.tv_sendout);
        RecyclerView shipped = OrdersTest.page(orders, 5);
        assertEquals(1, shipped.getAdapter().getItemCount());
        assertEquals("待收货", text(row(shipped, 0), R.id.tv_orderState));
        row(shipped, 0).performClick();
        InGoodsOrderInfoActivity info = open(InGoodsOrderInfoActivity.class, shadowOf(orders).getNextStartedActivity());
        TestSupport.settle();
        assertEquals("JH20260001", text(info, R.id.tv_order_code));
        // The bottom action confirms receipt: the info screen returns result 1, order 1 moves to
        // state 2 and stock 1 stands at 40.
        click(info, R.id.tv_bottom_action);
        assertEquals(1, shadowOf(info).getResultCode());
        assertEquals(2, backend.find("stockorders", "ID", "1").getInt("State"));
        assertEquals(40, backend.find("stock", "ID", "1").getInt("Store"));

        // Page 2 holds finished order 2; its cancel button removes it from the list and from the
        // backend.
        RecyclerView done = OrdersTest.page(orders, 2);
        tap(done, 0, R.id.tv_cancel);
        assertEquals(0, done.getAdapter().getItemCount());
        assertNull(backend.find("stockorders", "ID", "2"));
    }

    @Test
    public void goodsAreReturnedAtTheFloorHostsPrice() throws Exception {
        // Type 3 is the floor host, whose row 0 price is 1.5.
        owner(3);
        OutGoodsManageActivity manage = open(OutGoodsManageActivity.class, new Intent());
        RecyclerView goods = list(manage);
        assertEquals("1.5", text(row(goods, 0), R.id.tv_price));
        // Row 0 becomes 1 by typing and then 2 with add; row 1 becomes 1.
        typeCount(goods, 0, "1");
        tap(goods, 0, R.id.iv_add);
        tap(goods, 1, R.id.iv_add);
        click(manage, R.id.tv_next);

        OutGoodsSureOrderActivity sure = open(OutGoodsSureOrderActivity.class, shadowOf(manage).getNextStartedActivity());
        // 2 × 1.5 = 3.0 for row 0 leaves 3.0 for the single unit of row 1, shown as 6.0.
        assertEquals("6.0", text(sure, R.id.tv_totalPrice));
        assertEquals("北京大学1号楼1层101", text(sure, R.id.tv_address));
        click(sure, R.id.btn_commit);
        // The commit shows a toast, reaches the backend over TLS, stores return 2 in state 1 for
        // 6.0 and leaves stock 1 at 18.
        assertEquals("申请退货成功", ShadowToast.getTextOfLatestToast());
        TestSupport.assertSentOverTls(backend, "shoporder/applyreturngood");
        JSONObject order = backend.find("returns", "ID", "2");
        assertEquals(1, order.getInt("State"));
        assertEquals(6.0, order.getDouble("OrderAmount"), 0.001);
        assertEquals(18, backend.find("stock", "ID", "1").getInt("Store"));
    }

    @Test
    public void anAgreedReturnIsConfirmedDone() throws Exception {
        owner(2);
        OutGoodsOrderActivity orders = open(OutGoodsOrderActivity.class, new Intent());
        RecyclerView returns = list(orders);
        // Return 1 is seeded as agreed by the platform; the row action moves it to state 3, and
        // the row text updates in place.
        assertEquals("平台同意退货", text(row(returns, 0), R.id.tv_orderState));
        tap(returns, 0, R.id.tv_action);
        assertEquals(3, backend.find("returns", "ID", "1").getInt("State"));
        assertEquals("已完成", text(row(returns, 0), R.id.tv_orderState));

        // The detail intent carries the state as the "type" extra, and for a done return the info
        // screen hides its bottom action.
        row(returns, 0).performClick();
        Intent toInfo = shadowOf(orders).getNextStartedActivity();
        assertEquals(3, toInfo.getIntExtra("type", -1));
        OutGoodsOrderInfoActivity info = open(OutGoodsOrderInfoActivity.class, toInfo);
        assertEquals("包装破损", text(info, R.id.tv_remark));
        assertEquals(View.GONE, info.findViewById(R.id.tv_bottom_action).getVisibility());
    }

    @Test
    public void tapsBeforeTheOrderOrTheStockHaveLoadedDoNothing() throws Exception {
        owner(2);
        OutGoodsManageActivity manage;
        // Holding the backend's monitor keeps its answers back, so both taps land before the order
        // and the goods have loaded.
        synchronized (backend) { // the stand-in answers once the taps are done
            open(InGoodsOrderInfoActivity.class, new Intent().putExtra("id", "1").putExtra("type", 5))
                    .findViewById(R.id.tv_bottom_action).performClick();
            manage = open(OutGoodsManageActivity.class, new Intent());
            manage.findViewById(R.id.tv_next).performClick();
        }
        // Once the lock is released the goods load, but the early next tap started nothing and
        // order 1 stays in state 5.
        assertEquals(3, list(manage).getAdapter().getItemCount());
        assertNull(shadowOf(manage).getNextStartedActivity());
        assertEquals(5, backend.find("stockorders", "ID", "1").getInt("State"));
    }

    @Test
    public void returnsPageOnAfterADetailIsClosed() throws Exception {
        owner(2);
        JSONArray returns = backend.db.getJSONArray("returns");
        // Twenty-one copies of the first return, IDs 2 to 22, make 22 returns, more than one page.
        for (int i = 2; i <= 22; i++) {
            returns.put(new JSONObject(returns.getJSONObject(0).toString()).put("ID", i));
        }
        OutGoodsOrderActivity orders = open(OutGoodsOrderActivity.class, new Intent());
        RecyclerView rows = list(orders);
        // Scrolling to the end loads the next page: 20 rows plus 2.
        scrollToEnd(rows);
        assertEquals(22, rows.getAdapter().getItemCount());
        row(rows, 0).performClick();
        Intent toInfo = shadowOf(orders).getNextStartedActivity();
        OutGoodsOrderInfoActivity info = open(OutGoodsOrderInfoActivity.class, toInfo);
        // Closing the detail returns its result code, which makes the list reload.
        info.onBackPressed();
        shadowOf(orders).receiveResult(toInfo, shadowOf(info).getResultCode(), null);
        // The reload starts again from the first page of 20, and paging on from there still
        // reaches all 22.
        assertEquals(20, list(orders).getAdapter().getItemCount());
        scrollToEnd(rows);
        assertEquals(22, rows.getAdapter().getItemCount());
    }

    @Test
    public void shopInfoAndHoursAreSavedAndShownByTheCaller() throws Exception {
        owner(2);
        // The restock confirm screen opens the shop settings and shows the changes once they
        // return.
        InGoodsSureOrderActivity caller = open(InGoodsSureOrderActivity.class, new Intent());
        click(caller, R.id.tv_xiugai);
        Intent toSetting = shadowOf(caller).getNextStartedActivity();
        ShopSettingActivity setting = open(ShopSettingActivity.class, toSetting);
        assertEquals("1号楼蚁店", text(setting, R.id.et_shop_name));
        type(setting, R.id.et_name, "李老板");
        type(setting, R.id.et_room, "102");
        click(setting, R.id.iv_icon);
        // The picked logo is a content URI registered with three bytes and delivered as a
        // RESULT_OK answer to the picker intent.
        Uri picked = Uri.parse("content://media/images/7");
        shadowOf(setting.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        shadowOf(setting).receiveResult(shadowOf(setting).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));

        click(setting, R.id.tv_work_time);
        Intent toTime = shadowOf(setting).getNextStartedActivity();
        SelectWorkTimeActivity time = open(SelectWorkTimeActivity.class, toTime);
        // The hours screen starts with a begin time of 08 : 00.
        assertEquals("08 : 00", text(time, R.id.select_begin_time));
        click(time, R.id.select_finish_time);
        // The finish time popup is set to 21:30 and confirmed, then the action returns both times
        // to the settings screen.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((TimePicker) popup.findViewById(R.id.time_picker)).setCurrentHour(21);
        ((TimePicker) popup.findViewById(R.id.time_picker)).setCurrentMinute(30);
        popup.findViewById(R.id.select_date_ok).performClick();
        click(time, R.id.tv_action);
        shadowOf(setting).receiveResult(toTime, shadowOf(time).getResultCode(), shadowOf(time).getResultIntent());
        // The settings screen joins the two times with a dash.
        assertEquals("08 : 00-21 : 30", text(setting, R.id.tv_work_time));

        // Commit saves to the backend, and handing its result to the caller makes the caller
        // reload the name and the address, whose room is now 102.
        click(setting, R.id.btn_commit);
        shadowOf(caller).receiveResult(toSetting, shadowOf(setting).getResultCode(), null);
        TestSupport.settle();
        assertEquals("李老板", text(caller, R.id.tv_name));
        assertEquals("北京海淀区北京大学本部1号楼1层102", text(caller, R.id.tv_address));
        // The backend keeps the hours text and a logo path that starts with upload/logo1_.
        assertEquals("08 : 00-21 : 30", backend.find("shops", "ID", "1").getString("BusinessTime"));
        assertTrue(backend.find("shops", "ID", "1").getString("Logo").startsWith("upload/logo1_"));
    }
}
