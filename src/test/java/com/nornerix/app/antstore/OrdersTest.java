/*
 * Exercises the buyer and seller order screens against the test backend: listing by state, paying,
 * cancelling, receiving, deleting, rating, shipping and transferring. setUp starts the backend and
 * logs in member 1; the seller tests switch to member 2 first. The list screens hold one fragment
 * per order state; page finds a fragment by its "state" argument, and TestSupport.row gives a row
 * of that fragment's list to click. Every action is checked afterwards on the backend's order or
 * member record, by State code, balance or existence.
 */
package com.nornerix.app.antstore;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nornerix.app.antstore.activity.GoodEvaluateActivity;
import com.nornerix.app.antstore.activity.MineOrderInfoActivity;
import com.nornerix.app.antstore.activity.MineOrderListActivity;
import com.nornerix.app.antstore.activity.OrderOnLinePayActivity;
import com.nornerix.app.antstore.activity.SelectFloorActivity;
import com.nornerix.app.antstore.activity.SellOrderInfoActivity;
import com.nornerix.app.antstore.activity.SellOrderListActivity;
import com.nornerix.app.antstore.server.Backend;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.nornerix.app.antstore.LoginTest.click;
import static com.nornerix.app.antstore.LoginTest.open;
import static com.nornerix.app.antstore.LoginTest.type;
import static com.nornerix.app.antstore.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    /**
     * The tests check order and member records here after each UI action.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.start();
        TestSupport.loginAs(backend, 1);
    }

    /** The order list of the pager's tab for an order State. */
    static RecyclerView page(FragmentActivity activity, int state) {
        // Settling first lets the pager create its fragments and finish loading their lists before
        // they are searched.
        TestSupport.settle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments().getInt("state") == state) {
                return (RecyclerView) fragment.getView().findViewById(R.id.lv_goods);
            }
        }
        // Returns null when no created fragment carries that state, and callers use the result
        // without checking.
        return null;
    }

    /**
     * Row 0 of the unpaid (state 0) tab has an action button that starts the pay screen, and that
     * screen is built from the recorded intent.
     */
    private OrderOnLinePayActivity payFromList() {
        MineOrderListActivity list = open(MineOrderListActivity.class, new Intent());
        row(page(list, 0), 0).findViewById(R.id.tv_action).performClick();
        return open(OrderOnLinePayActivity.class, shadowOf(list).getNextStartedActivity());
    }

    /**
     * The row index picks the payment method: the tests treat row 0 as the balance and row 1 as an
     * outside provider.
     */
    private static void payWith(OrderOnLinePayActivity pay, int row) {
        row((RecyclerView) pay.findViewById(R.id.rv_list), row).performClick();
        click(pay, R.id.btn_commit);
    }

    @Test
    public void myOrdersAreListedByState() {
        MineOrderListActivity activity = open(MineOrderListActivity.class, new Intent());
        RecyclerView unpaid = page(activity, 0);
        // Seeded data gives exactly one unpaid order and one order in state 1.
        assertEquals(1, unpaid.getAdapter().getItemCount());
        assertEquals("SO20260001", ((TextView) row(unpaid, 0).findViewById(R.id.tv_orderId)).getText().toString());
        assertEquals("待付款", ((TextView) row(unpaid, 0).findViewById(R.id.tv_orderState)).getText().toString());
        assertEquals(1, page(activity, 1).getAdapter().getItemCount());
    }

    @Test
    public void unpaidOrderIsPaidFromTheBalance() throws Exception {
        OrderOnLinePayActivity pay = payFromList();
        // 25.5 is the amount due. Paying it from the balance moves order 1 to state 1 and leaves
        // member 1 with 63.0.
        assertEquals("25.5", ((TextView) pay.findViewById(R.id.tv_pay_ment)).getText().toString());
        payWith(pay, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        assertEquals(1, backend.findOrder("ID", "1").getInt("State"));
        assertEquals(63.0, backend.member(1).getDouble("Balance"), 0.001);
    }

    @Test
    public void payingFailsWithTooSmallABalanceOrAnUnpaidProvider() throws Exception {
        // A balance of 10 is below the 25.5 due, so the balance method must fail.
        backend.member(1).put("Balance", 10);
        OrderOnLinePayActivity pay = payFromList();
        // Submitting before choosing a method gives the method prompt and nothing is paid.
        click(pay, R.id.btn_commit);
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        payWith(pay, 0);
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        // The outside provider does not complete, so the screen stays open and order 1 stays in
        // state 0.
        payWith(pay, 1);
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
        assertEquals(0, backend.findOrder("ID", "1").getInt("State"));
    }

    @Test
    public void unpaidOrderIsCancelledFromTheList() throws Exception {
        MineOrderListActivity activity = open(MineOrderListActivity.class, new Intent());
        RecyclerView unpaid = page(activity, 0);
        // Cancelling shrinks the unpaid list to zero, and the order is removed from the backend
        // entirely rather than given a new state.
        row(unpaid, 0).findViewById(R.id.tv_cancel).performClick();
        TestSupport.settle();
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, unpaid.getAdapter().getItemCount());
        assertNull(backend.findOrder("ID", "1"));
    }

    private MineOrderInfoActivity detail(int id, int state) {
        // The order id is passed as a String extra and the state as an int "type" extra.
        MineOrderInfoActivity activity = open(MineOrderInfoActivity.class, new Intent()
                .putExtra("id", "" + id).putExtra("type", state));
        TestSupport.settle();
        return activity;
    }

    @Test
    public void shippedOrderIsReceivedAndFinishedOneDeleted() throws Exception {
        MineOrderInfoActivity shipped = detail(3, 5);
        assertEquals("取货信息", ((TextView) shipped.findViewById(R.id.tv_order_msg_title)).getText().toString());
        TestSupport.assertSentOverTls(backend, "order/orderdetail");
        // The receive action returns result code 1, not RESULT_OK, and moves order 3 from state 5
        // to state 2.
        click(shipped, R.id.tv_bottom_action);
        assertEquals(1, shadowOf(shipped).getResultCode());
        assertEquals(2, backend.findOrder("ID", "3").getInt("State"));

        MineOrderInfoActivity finished = detail(4, 2);
        // For a finished order the cancel button deletes it: the screen finishes and findOrder
        // returns null.
        click(finished, R.id.tv_bottom_cancel);
        assertTrue(finished.isFinishing());
        assertNull(backend.findOrder("ID", "4"));
    }

    @Test
    public void finishedGoodIsRated() throws Exception {
        MineOrderInfoActivity finished = detail(4, 2);
        // The action on the first good of the finished order opens the rating screen through a
        // recorded intent.
        row((RecyclerView) finished.findViewById(R.id.rv_list), 0).findViewById(R.id.tv_action).performClick();
        GoodEvaluateActivity rate = open(GoodEvaluateActivity.class, shadowOf(finished).getNextStartedActivity());
        // Submitting with no text only shows the prompt. The rating is then set directly on the
        // bar before the text is typed.
        click(rate, R.id.tv_commit);
        assertEquals("请输入评价内容!", ShadowToast.getTextOfLatestToast());
        ((RatingBar) rate.findViewById(R.id.rb_bar)).setRating(4);
        type(rate, R.id.evaluate_content, "水很好喝");
        click(rate, R.id.tv_commit);
        assertEquals(Activity.RESULT_OK, shadowOf(rate).getResultCode());
        // The new review is the last entry of the reviews array, holding the chosen score 4 and
        // good 1.
        JSONArray reviews = backend.db.getJSONArray("reviews");
        assertEquals(4, reviews.getJSONObject(reviews.length() - 1).getInt("EvalScore"));
        assertEquals(1, reviews.getJSONObject(reviews.length() - 1).getInt("GoodID"));
    }

    @Test
    public void soldOrdersArePaidShippedAndTransferredFromTheList() throws Exception {
        TestSupport.loginAs(backend, 2);
        SellOrderListActivity list = open(SellOrderListActivity.class, new Intent());
        // As seller, the action on row 0 of the state 0 tab moves order 1 to state 1 once settled.
        row(page(list, 0), 0).findViewById(R.id.tv_action).performClick();
        TestSupport.settle();
        assertEquals(1, backend.findOrder("ID", "1").getInt("State"));

        RecyclerView paid = page(list, 1);
        // The transfer button only records an intent for the floor picker, with "zhuandan"
        // carrying the order id "2", so the same row is still there for the ship tap below.
        row(paid, 0).findViewById(R.id.tv_zhuan).performClick();
        Intent transfer = shadowOf(list).getNextStartedActivity();
        assertEquals(SelectFloorActivity.class.getName(), transfer.getComponent().getClassName());
        assertEquals("2", transfer.getStringExtra("zhuandan"));
        row(paid, 0).findViewById(R.id.tv_action).performClick();
        TestSupport.settle();
        assertEquals("发货成功", ShadowToast.getTextOfLatestToast());
        // Shipping moves order 2 to state 5.
        assertEquals(5, backend.findOrder("ID", "2").getInt("State"));
    }

    @Test
    public void soldOrderDetailShipsIt() throws Exception {
        TestSupport.loginAs(backend, 2);
        // The seller detail screen gets the whole order as a JSON string in "data", plus type 1.
        SellOrderInfoActivity detail = open(SellOrderInfoActivity.class, new Intent().putExtra("type", 1)
                .putExtra("data", backend.findOrder("ID", "2").toString()));
        TestSupport.settle();
        assertEquals("送货信息", ((TextView) detail.findViewById(R.id.tv_msg)).getText().toString());
        click(detail, R.id.tv_bottom_action);
        // Shipping from the detail screen returns result code 1 and also moves order 2 to state 5.
        assertEquals(1, shadowOf(detail).getResultCode());
        assertEquals(5, backend.findOrder("ID", "2").getInt("State"));
    }
}
