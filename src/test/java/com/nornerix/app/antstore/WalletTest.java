/*
 * Robolectric tests for the wallet tab of MainActivity and the screens it opens, run against the
 * in-memory Backend that TestSupport.start hands back. setUp logs member 1 in. Each test then
 * calls wallet() to build MainActivity and switch to the tab, and tap() to open a row's screen. It
 * checks the screen's text and toasts as well as what Backend stored, such as a member's Balance
 * or a withdraws row. The expected figures follow from the seed and Backend's arithmetic, so
 * member 1 starts at 88.5 yuan and 120 coins.
 */
package com.nornerix.app.antstore;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.nornerix.app.antstore.activity.AccountAddMoneyActivity;
import com.nornerix.app.antstore.activity.AccountCastDetailsActivity;
import com.nornerix.app.antstore.activity.AccountMoneyInOutDetailsActivity;
import com.nornerix.app.antstore.activity.AccountSellDetailsActivity;
import com.nornerix.app.antstore.activity.AliPayAccountManageActivity;
import com.nornerix.app.antstore.activity.BankListActivity;
import com.nornerix.app.antstore.activity.EnvelopesActivity;
import com.nornerix.app.antstore.activity.ExtractMoneyInOutDetailsActivity;
import com.nornerix.app.antstore.activity.LoginActivity;
import com.nornerix.app.antstore.activity.MainActivity;
import com.nornerix.app.antstore.activity.MarkChangeActivity;
import com.nornerix.app.antstore.activity.MarkChangeInOutDetailsActivity;
import com.nornerix.app.antstore.activity.MoneyBagExtractMoneyApplyActivity;
import com.nornerix.app.antstore.activity.YiBorrowExtractMoneyApplySuccessActivity;
import com.nornerix.app.antstore.server.Backend;
import com.payment.PaymentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.nornerix.app.antstore.BorrowTest.answer;
import static com.nornerix.app.antstore.BorrowTest.open;
import static com.nornerix.app.antstore.BorrowTest.rowText;
import static com.nornerix.app.antstore.BorrowTest.tapRow;
import static com.nornerix.app.antstore.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The wallet tab of MainActivity: overview, withdrawal, statements, top-up, red bags and coins. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    private Backend backend;
    /**
     * Set only by wallet(); tap() and the answer calls read main, so every test calls wallet()
     * before them.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.start();
        // Each test starts logged in as member 1; the logged-out tests clear the preferences
        // afterwards.
        TestSupport.loginAs(backend, 1);
    }

    /** The wallet tab's view, shown in MainActivity (started as the Apply screens restart it, so no splash). */
    private View wallet() {
        // A bare Intent with no extras; setup() takes the activity through create, start and
        // resume.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        main = controller.get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        TestSupport.settle();
        return main.getSupportFragmentManager().findFragmentByTag("钱包").getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return BorrowTest.text(activity, id);
    }

    /** Taps a wallet row and starts the screen it opened. */
    private <T extends Activity> T tap(View wallet, int id, Class<T> type) {
        wallet.findViewById(id).performClick();
        return open(main, type);
    }

    @Test
    public void walletShowsBalanceCoinsAndRepaymentDay() {
        View wallet = wallet();
        assertEquals("张三", text(wallet, R.id.tv_name));
        assertEquals("88.5", text(wallet, R.id.tv_count));
        assertEquals("120", text(wallet, R.id.tv_coin));
        assertEquals("10日", text(wallet, R.id.tv_return_time));
        // The path is the lower-cased form that Backend.handle switches on; Backend records the
        // paths that came over plain HTTP in cleartext.
        TestSupport.assertSentOverTls(backend, "user/getuserinfo");
        // Member 1's wallet hides the sales statement; member 2, in
        // statementsListSpendingSalesAndBalance, opens it.
        assertEquals(View.GONE, wallet.findViewById(R.id.rl_sell_details).getVisibility());
    }

    @Test
    public void loggedOutWalletAsksForLoginAndDecliningGoesHome() {
        // Clearing the saved preferences logs the app out before the wallet is built.
        TestSupport.prefs().edit().clear().commit();
        wallet();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        LoginActivity login = open(main, LoginActivity.class);
        login.onBackPressed();
        answer(main, login);
        // Declining the login puts MainActivity back on its first tab, index 0.
        assertEquals(0, ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
    }

    @Test
    public void walletAnsweredAfterLeavingIsDropped() throws Exception {
        TestSupport.prefs().edit().clear().commit();
        View wallet = wallet();
        // Backend logs member 1 in again and the login screen is answered with RESULT_OK, so the
        // wallet asks for its data. The activity is destroyed before settle, so that answer
        // arrives after the activity is gone and tv_count stays empty.
        TestSupport.loginAs(backend, 1);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, null);
        controller.pause().stop().destroy();
        TestSupport.settle();
        assertEquals("", text(wallet, R.id.tv_count));
    }

    @Test
    public void balanceIsWithdrawnToAlipayAndShowsInTheHistory() throws Exception {
        // rl_tixian opens the withdrawal screen; the first account in the Alipay list is chosen
        // and handed back to it.
        MoneyBagExtractMoneyApplyActivity apply = tap(wallet(), R.id.rl_tixian, MoneyBagExtractMoneyApplyActivity.class);
        apply.findViewById(R.id.tv_alipay_account).performClick();
        AliPayAccountManageActivity alipays = open(apply, AliPayAccountManageActivity.class);
        tapRow(alipays, R.id.rv_list, 0);
        answer(apply, alipays);
        LoginTest.click(apply, R.id.tv_next);
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
        // Withdrawing 50 of the 88.5 leaves 38.5; Backend.balance rounds each change to the cent.
        type(apply, R.id.et_money, "50");
        LoginTest.click(apply, R.id.tv_next);
        assertEquals("申请成功", ShadowToast.getTextOfLatestToast());
        open(apply, YiBorrowExtractMoneyApplySuccessActivity.class);
        assertEquals(38.5, backend.member(1).getDouble("Balance"), 0.001);
        TestSupport.assertSentOverTls(backend, "user/withdrawapply");

        // tv_action opens the withdrawal history, which Backend lists newest first, so row 0 is
        // the withdrawal just made.
        apply.findViewById(R.id.tv_action).performClick();
        ExtractMoneyInOutDetailsActivity history = open(apply, ExtractMoneyInOutDetailsActivity.class);
        assertEquals("提现到支付宝 13800000001", rowText(history.getWindow().getDecorView(), R.id.rv_list_details, 0, R.id.tv_details));
        assertEquals("50.0", rowText(history.getWindow().getDecorView(), R.id.rv_list_details, 0, R.id.tv_count));
    }

    @Test
    public void withdrawalToABankCardSendsTheCardsId() throws Exception {
        MoneyBagExtractMoneyApplyActivity apply = tap(wallet(), R.id.rl_tixian, MoneyBagExtractMoneyApplyActivity.class);
        // cb_card switches the payout to a bank card. Backend accepts that only as type 3 with one
        // of the member's card IDs, and writes the card's BankName into Content.
        apply.findViewById(R.id.cb_card).performClick();
        apply.findViewById(R.id.select_bank_card).performClick();
        BankListActivity cards = open(apply, BankListActivity.class);
        ListView list = (ListView) cards.findViewById(R.id.lv_bankList);
        list.performItemClick(list.getChildAt(0), 0, 0);
        answer(apply, cards);
        type(apply, R.id.et_money, "20");
        LoginTest.click(apply, R.id.tv_next);
        assertEquals("申请成功", ShadowToast.getTextOfLatestToast());
        // Reads the stored withdraws table directly, in stored order rather than the history's
        // newest-first order.
        assertEquals("提现到中国工商银行", backend.db.getJSONArray("withdraws").getJSONObject(0).getString("Content"));
    }

    @Test
    public void statementsListSpendingSalesAndBalance() throws Exception {
        // Member 2 is used here because its wallet shows the sales statement, which member 1's
        // hides.
        TestSupport.loginAs(backend, 2);
        View wallet = wallet();
        AccountCastDetailsActivity spending = tap(wallet, R.id.rl_cast_details, AccountCastDetailsActivity.class);
        // Spending rows are built newest first, each as 购物 followed by the order code.
        assertEquals("购物 SO20260005", rowText(spending.getWindow().getDecorView(), R.id.rv_list_details, 0, R.id.tv_name));
        AccountSellDetailsActivity sales = tap(wallet, R.id.rl_sell_details, AccountSellDetailsActivity.class);
        RecyclerView rows = (RecyclerView) sales.findViewById(R.id.rv_list_details);
        // Sales list only the paid orders (State not 0) of the member's shop.
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals("15.0", rowText(rows, R.id.rv_list_details, 0, R.id.tv_count));
        AccountMoneyInOutDetailsActivity balance = tap(wallet, R.id.ll_balance, AccountMoneyInOutDetailsActivity.class);
        // The balance statement comes from balancelogs, newest first.
        assertEquals("销售收入 SO20260004", rowText(balance.getWindow().getDecorView(), R.id.rv_list_details, 0, R.id.tv_details));
    }

    @Test
    public void topUpLeavesTheBalanceUntilTheProviderPays() throws Exception {
        View wallet = wallet();
        AccountAddMoneyActivity topUp = tap(wallet, R.id.rl_chongzhi, AccountAddMoneyActivity.class);
        type(topUp, R.id.et_money, "100");
        // Whatever provider row 0 stands for, the PaymentService stub ignores the provider and
        // returns its static paid flag, which is false by default.
        TestSupport.row((RecyclerView) topUp.findViewById(R.id.rv_list), 0).performClick();
        LoginTest.click(topUp, R.id.btn_commit);
        // The payment is unpaid, so no recharge reaches Backend: the screen stays open and the
        // balance is still 88.5.
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        assertFalse(topUp.isFinishing());
        assertEquals(88.5, backend.member(1).getDouble("Balance"), 0.001);
        // The finally resets the static flag so that later tests in the same process still get
        // unpaid payments.
        try {
            PaymentService.setPaid(true);
            LoginTest.click(topUp, R.id.btn_commit);
        } finally {
            PaymentService.setPaid(false);
        }
        // Returning the top-up's result to main lets the wallet reload: 88.5 plus the 100 paid is
        // 188.5.
        answer(main, topUp);
        TestSupport.settle();
        assertEquals("188.5", text(wallet, R.id.tv_count));
    }

    @Test
    public void myRedBagsOpenFromTheWallet() {
        EnvelopesActivity envelopes = tap(wallet(), R.id.view_myenvelopes, EnvelopesActivity.class);
        assertEquals("我的红包", text(envelopes, R.id.tv_title));
        // Backend lists only the member's bags whose Used is 0, and with no money param every
        // unused bag counts.
        assertEquals(2, ((RecyclerView) envelopes.findViewById(R.id.rv_list)).getAdapter().getItemCount());
    }

    @Test
    public void coinsAreExchangedForCashAndShowInTheHistory() throws Exception {
        MarkChangeActivity coins = tap(wallet(), R.id.ll_coin, MarkChangeActivity.class);
        assertEquals("120", text(coins, R.id.tv_mark_count));
        assertEquals("100", text(coins, R.id.tv_market));
        // At the configured rate, 1 yuan costs 100 coins, so 120 falls to 20 and the balance rises
        // from 88.5 to 89.5.
        type(coins, R.id.et_money, "1");
        LoginTest.click(coins, R.id.tv_change);
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        assertEquals("20", text(coins, R.id.tv_mark_count));
        assertEquals(89.5, backend.member(1).getDouble("Balance"), 0.001);
        TestSupport.assertSentOverTls(backend, "user/coinexchange");

        coins.findViewById(R.id.tv_action).performClick();
        MarkChangeInOutDetailsActivity history = open(coins, MarkChangeInOutDetailsActivity.class);
        View rows = history.getWindow().getDecorView();
        // The history is newest first, so row 0 is this exchange's 100 coins and row 1 is an
        // earlier 每日签到 entry from the seed.
        assertEquals("100", rowText(rows, R.id.rv_list_details, 0, R.id.tv_count));
        assertEquals("每日签到", rowText(rows, R.id.rv_list_details, 1, R.id.tv_details));
    }
}
