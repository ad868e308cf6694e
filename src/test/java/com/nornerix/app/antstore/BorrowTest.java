/*
 * Tests the borrowing screens for a user of ID 1 written into preferences. It covers the limit
 * page, the two-step cash-out with its pickers and card choice, the records and bill lists, and a
 * limit raise with its history. The static helpers are also imported by other tests. They build
 * whatever activity a screen started last, pass a finished picker's result back, and read or tap
 * RecyclerView rows through their view holders. Robolectric delivers no result between activities
 * here unless answer is called. Loaded screens are settled before their views are checked.
 */
package com.nornerix.app.antstore;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nornerix.app.antstore.activity.AlterDegreeActivity;
import com.nornerix.app.antstore.activity.AlterDegreeHistoryActivity;
import com.nornerix.app.antstore.activity.BankListActivity;
import com.nornerix.app.antstore.activity.SelectBackMoneyTypeActivity;
import com.nornerix.app.antstore.activity.SelectMoneyCountActivity;
import com.nornerix.app.antstore.activity.SelectMoneyPurposeActivity;
import com.nornerix.app.antstore.activity.WebActivity;
import com.nornerix.app.antstore.activity.YiBorrowAccountOrderActivity;
import com.nornerix.app.antstore.activity.YiBorrowActivity;
import com.nornerix.app.antstore.activity.YiBorrowExtractMoneyApplyFirstActivity;
import com.nornerix.app.antstore.activity.YiBorrowExtractMoneyApplySecondActivity;
import com.nornerix.app.antstore.activity.YiBorrowExtractMoneyApplySuccessActivity;
import com.nornerix.app.antstore.activity.YiBorrowGetMoneyRecordActivity;
import com.nornerix.app.antstore.fragment.YIBorrowBackMoneyOrderFragment;
import com.nornerix.app.antstore.fragment.YIBorrowGainMoneyOrderFragment;
import com.nornerix.app.antstore.server.Backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 蚁借借: the limit, a cash-out through both steps, its records and bills, a higher limit. */
@RunWith(RobolectricTestRunner.class)
public class BorrowTest {
    private Backend backend;

    @Before
    public void setUp() {
        backend = TestSupport.start();
        TestSupport.prefs().edit().putBoolean("islogin", true).putString("user_info", "{\"ID\":1}").commit();
    }

    /** Starts the activity that {@code from} opened last (extras as the caller put them) and lets it load. */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        // The started intent is removed from the queue, so a second open for the same start gets
        // null and throws NullPointerException. The class-name check fails if some other activity
        // was started first.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        TestSupport.settle();
        return activity;
    }

    /** Taps row {@code i} of a RecyclerView. */
    static void tapRow(Activity activity, int rvId, int i) {
        RecyclerView rv = (RecyclerView) activity.findViewById(rvId);
        // Throws NullPointerException if row i has no view holder, that is, if the row is not laid
        // out.
        rv.findViewHolderForAdapterPosition(i).itemView.performClick();
    }

    /** The text of the TextView {@code id} in row {@code i} of a RecyclerView. */
    static String rowText(View root, int rvId, int i, int id) {
        // Takes a root View rather than an Activity, so it works on fragment views and decor views
        // too.
        RecyclerView rv = (RecyclerView) root.findViewById(rvId);
        return ((TextView) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(id)).getText().toString();
    }

    /** Hands {@code answer}'s result back to {@code asker}, as Android does when it finishes. */
    static void answer(Activity asker, Activity answer) {
        // The answering activity must already be finishing. Its result goes to the asker's oldest
        // startActivityForResult request, which is removed, so each picker must be answered in the
        // order it was opened.
        assertTrue(answer.isFinishing());
        shadowOf(asker).receiveResult(shadowOf(asker).getNextStartedActivityForResult().intent,
                shadowOf(answer).getResultCode(), shadowOf(answer).getResultIntent());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void limitShowsMonthlyAndAvailableAmounts() {
        YiBorrowActivity activity = Robolectric.buildActivity(YiBorrowActivity.class).setup().get();
        TestSupport.settle();
        // Both amounts show a trailing .0, as a double's toString gives: a monthly limit of 3000
        // and 2000 available.
        assertEquals("3000.0", text(activity, R.id.tv_monthamount));
        assertEquals("2000.0", text(activity, R.id.tv_availableamount));
    }

    @Test
    public void cashOutThroughBothStepsLowersTheAvailableAmount() throws Exception {
        ActivityController<YiBorrowActivity> home = Robolectric.buildActivity(YiBorrowActivity.class).setup();
        TestSupport.settle();
        home.get().findViewById(R.id.bt_get_money).performClick();
        YiBorrowExtractMoneyApplyFirstActivity first = open(home.get(), YiBorrowExtractMoneyApplyFirstActivity.class);
        first.findViewById(R.id.tv_next).performClick();
        // Next with nothing picked stops at the first check, the purpose.
        assertEquals("请选择取现用途", ShadowToast.getTextOfLatestToast());

        first.findViewById(R.id.tv_use).performClick();
        SelectMoneyPurposeActivity purpose = open(first, SelectMoneyPurposeActivity.class);
        tapRow(purpose, R.id.rv_list, 0);
        answer(first, purpose);
        first.findViewById(R.id.tv_count).performClick();
        SelectMoneyCountActivity count = open(first, SelectMoneyCountActivity.class);
        tapRow(count, R.id.rv_list, 1);
        answer(first, count);
        first.findViewById(R.id.tv_back_type).performClick();
        SelectBackMoneyTypeActivity term = open(first, SelectBackMoneyTypeActivity.class);
        // Row 1 of the term list is six months at 6.0%.
        assertEquals("6个月  利率6.0%", rowText(term.getWindow().getDecorView(), R.id.rv_list, 1, R.id.tv_name));
        tapRow(term, R.id.rv_list, 1);
        answer(first, term);
        assertEquals("进货周转", text(first, R.id.tv_use));
        assertEquals("1000元", text(first, R.id.tv_count));
        // 176.67 matches 1000 × 1.06 / 6, that is, the amount with 6.0% added, spread over six
        // months and rounded to cents.
        assertEquals("176.67", text(first, R.id.tv_back_money));

        first.findViewById(R.id.tv_next).performClick();
        YiBorrowExtractMoneyApplySecondActivity second = open(first, YiBorrowExtractMoneyApplySecondActivity.class);
        // After choosing the card option and card row 0, the saved bill has GetMoneyWay 3 and
        // AccountID 1.
        second.findViewById(R.id.cb_card).performClick();
        second.findViewById(R.id.select_bank_card).performClick();
        BankListActivity cards = open(second, BankListActivity.class);
        ListView list = (ListView) cards.findViewById(R.id.lv_bankList);
        list.performItemClick(list.getChildAt(0), 0, 0);
        answer(second, cards);
        assertEquals("中国工商银行", text(second, R.id.select_bank_card));
        // The agreement box is ticked before Next. The contract link opens a WebActivity with the
        // URL as the url extra.
        second.findViewById(R.id.check_xieyi).performClick();
        second.findViewById(R.id.tv_hetong).performClick();
        WebActivity contract = open(second, WebActivity.class);
        assertEquals("http://www.store.example//wap/jiejieprot.aspx", contract.getIntent().getStringExtra("url"));

        second.findViewById(R.id.tv_next).performClick();
        TestSupport.settle();
        assertEquals("申请成功", ShadowToast.getTextOfLatestToast());
        YiBorrowExtractMoneyApplySuccessActivity success = open(second, YiBorrowExtractMoneyApplySuccessActivity.class);
        // The success page shows its note and hides the cash-out button.
        assertEquals(View.VISIBLE, success.findViewById(R.id.tv_note).getVisibility());
        assertEquals(View.GONE, success.findViewById(R.id.bt_get_money).getVisibility());
        JSONArray bills = backend.db.getJSONArray("borrows");
        JSONObject bill = bills.getJSONObject(bills.length() - 1);
        assertEquals(1000, bill.getInt("Money"));
        assertEquals(6, bill.getInt("Months"));
        assertEquals(3, bill.getInt("GetMoneyWay"));
        assertEquals(1, bill.getInt("AccountID"));

        success.findViewById(R.id.iv_back).performClick();
        // Back on the success page also finishes the first step.
        assertTrue(first.isFinishing());
        home.pause().stop().restart().start().resume();
        TestSupport.settle();
        // Restarting the home screen reloads the limit: 2000 available minus the 1000 cashed out
        // gives 1000.0.
        assertEquals("1000.0", text(home.get(), R.id.tv_availableamount));
    }

    @Test
    public void recordsListTheBillsOfEachState() {
        YiBorrowGetMoneyRecordActivity records = Robolectric.buildActivity(YiBorrowGetMoneyRecordActivity.class).setup().get();
        TestSupport.settle();
        RecyclerView rv = (RecyclerView) records.findViewById(R.id.rv_list);
        // The default state tab lists nothing for this user. The state2 tab holds one bill and the
        // state3 tab another purpose.
        assertEquals(0, rv.getAdapter().getItemCount());
        records.findViewById(R.id.tv_state2).performClick();
        TestSupport.settle();
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("进货周转", rowText(rv, R.id.rv_list, 0, R.id.tv_uses));
        // 343.33 per period over 3 periods matches 1000 × 1.03 / 3.
        assertEquals("还款中  3期, 每期343.33元", rowText(rv, R.id.rv_list, 0, R.id.tv_state));
        records.findViewById(R.id.tv_state3).performClick();
        TestSupport.settle();
        assertEquals("生活消费", rowText(rv, R.id.rv_list, 0, R.id.tv_uses));
    }

    /** The view of the bill tab shown by a fragment of exactly this class. */
    static View tab(YiBorrowAccountOrderActivity bills, Class<?> type) {
        for (Fragment f : bills.getSupportFragmentManager().getFragments()) {
            // Compares the class exactly, so a subclass of type is not matched. Fragments without
            // a view return null here.
            if (f.getClass() == type) return f.getView();
        }
        // Thrown when no fragment of that class is attached, with the class name as the message.
        throw new AssertionError(type.getName());
    }

    @Test
    public void billsShowCashOutsAndRepayments() {
        YiBorrowAccountOrderActivity bills = Robolectric.buildActivity(YiBorrowAccountOrderActivity.class).setup().get();
        TestSupport.settle();
        View cashOuts = tab(bills, YIBorrowGainMoneyOrderFragment.class);
        assertEquals("进货周转", rowText(cashOuts, R.id.rv_list, 0, R.id.tv_uses));
        assertEquals("1000.0元", rowText(cashOuts, R.id.rv_list, 0, R.id.tv_money));
        assertEquals("生活消费", rowText(cashOuts, R.id.rv_list, 1, R.id.tv_uses));
        bills.findViewById(R.id.tv_huankuan).performClick();
        // Tapping the repayment tab switches the pager to page 1.
        assertEquals(1, ((ViewPager) bills.findViewById(R.id.vp_pager)).getCurrentItem());
        View repayments = tab(bills, YIBorrowBackMoneyOrderFragment.class);
        // Repayment rows show period over total: rows 0 and 1 are periods 1 and 3 of 3, each
        // 343.33.
        assertEquals("第1/3期", rowText(repayments, R.id.rv_list, 0, R.id.tv_state));
        assertEquals("343.33元", rowText(repayments, R.id.rv_list, 0, R.id.tv_money));
        assertEquals("第3/3期", rowText(repayments, R.id.rv_list, 1, R.id.tv_state));
    }

    @Test
    public void higherLimitMustExceedTheOldOneAndShowsInTheHistory() throws Exception {
        YiBorrowActivity home = Robolectric.buildActivity(YiBorrowActivity.class).setup().get();
        TestSupport.settle();
        home.findViewById(R.id.bt_alter_degree).performClick();
        AlterDegreeActivity form = open(home, AlterDegreeActivity.class);
        // The note reports the current limit of 3000.
        assertEquals("额度已提高至3000元", text(form, R.id.tv_note));
        EditText money = (EditText) form.findViewById(R.id.ed_money);
        money.setText("3000");
        form.findViewById(R.id.bt_get_money).performClick();
        // An amount equal to the current limit is refused, not only a lower one.
        assertEquals("提交额度小于或等于之前的额度", ShadowToast.getTextOfLatestToast());
        money.setText("5000");
        form.findViewById(R.id.bt_get_money).performClick();
        TestSupport.settle();
        assertEquals("提交成功,请等待审核", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        // adjusts now holds the earlier entry and this request.
        assertEquals(2, backend.db.getJSONArray("adjusts").length());

        // A new form built directly sees the pending request: the submit button is hidden and the
        // note says it is under review.
        form = Robolectric.buildActivity(AlterDegreeActivity.class).setup().get();
        TestSupport.settle();
        assertEquals(View.GONE, form.findViewById(R.id.bt_get_money).getVisibility());
        assertEquals("您的额度申请正在审核中,请耐心等待!", text(form, R.id.tv_note));
        form.findViewById(R.id.tv_action).performClick();
        AlterDegreeHistoryActivity history = open(form, AlterDegreeHistoryActivity.class);
        View root = history.getWindow().getDecorView();
        // Row 0 is the new 5000 request, still pending, and row 1 is the earlier, approved one.
        assertEquals("5000", rowText(root, R.id.rv_list_details, 0, R.id.tv_money));
        assertEquals("申请中", rowText(root, R.id.rv_list_details, 0, R.id.tv_state));
        assertEquals("申请成功", rowText(root, R.id.rv_list_details, 1, R.id.tv_state));
    }

    @Test
    public void limitBeyondTheIntRangeIsSubmitted() {
        AlterDegreeActivity form = Robolectric.buildActivity(AlterDegreeActivity.class).setup().get();
        TestSupport.settle();
        ((EditText) form.findViewById(R.id.ed_money)).setText("3000000000");
        form.findViewById(R.id.bt_get_money).performClick();
        TestSupport.settle();
        assertEquals("提交成功,请等待审核", ShadowToast.getTextOfLatestToast());
    }
}
