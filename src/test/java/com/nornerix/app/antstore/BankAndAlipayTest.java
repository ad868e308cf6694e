/*
 * Tests the bank card and Alipay account screens against the backend started in setUp. The
 * logged-in user of ID 1 is written straight into preferences, so no login request is made. Each
 * add form is reached through its list's add icon and built with BorrowTest.open, and finished
 * forms and pickers hand their results back through BorrowTest.answer. Validation is read from the
 * latest toast after each commit, and stored data from the backend's bankcards and alipays arrays.
 * The counts show each array starts with one entry.
 */
package com.nornerix.app.antstore;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;

import com.nornerix.app.antstore.activity.AddBankActivity;
import com.nornerix.app.antstore.activity.AliPayAccountAddActivity;
import com.nornerix.app.antstore.activity.AliPayAccountManageActivity;
import com.nornerix.app.antstore.activity.BankListActivity;
import com.nornerix.app.antstore.activity.SelectBankActivity;
import com.nornerix.app.antstore.server.Backend;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.nornerix.app.antstore.BorrowTest.answer;
import static com.nornerix.app.antstore.BorrowTest.open;
import static com.nornerix.app.antstore.BorrowTest.tapRow;
import static com.nornerix.app.antstore.BorrowTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The bank cards and Alipay accounts that cash-outs pay to: list, add, delete, pick. */
@RunWith(RobolectricTestRunner.class)
public class BankAndAlipayTest {
    private Backend backend;

    @Before
    public void setUp() {
        backend = TestSupport.start();
        TestSupport.prefs().edit().putBoolean("islogin", true).putString("user_info", "{\"ID\":1}").commit();
    }

    /**
     * No settle follows the click, so this only sees a toast shown during the click itself, as the
     * validation toasts are.
     */
    private void commit(AddBankActivity form, String toast) {
        form.findViewById(R.id.btn_commit).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bankCardsAreAddedDeletedAndPicked() throws Exception {
        // The controller is kept so the list can later be cycled through its lifecycle to reload.
        ActivityController<BankListActivity> controller = Robolectric.buildActivity(BankListActivity.class).setup();
        TestSupport.settle();
        BankListActivity cards = controller.get();
        ListView list = (ListView) cards.findViewById(R.id.lv_bankList);
        assertEquals(1, list.getAdapter().getCount());

        cards.findViewById(R.id.iv_action).performClick();
        AddBankActivity form = open(cards, AddBankActivity.class);
        // Each required field has its own toast, checked in the order name, card number, bank. The
        // fields are filled one at a time so the next check is reached.
        commit(form, "请输入持卡人姓名");
        ((EditText) form.findViewById(R.id.et_name)).setText("张三");
        commit(form, "请输入卡号");
        ((EditText) form.findViewById(R.id.et_account)).setText("6217000010002000");
        commit(form, "请选择开户银行");
        form.findViewById(R.id.view_selectBank).performClick();
        SelectBankActivity banks = open(form, SelectBankActivity.class);
        ListView bankRows = (ListView) banks.findViewById(R.id.lv_list);
        // Child, position and id 3 pick the fourth bank. The saved BankType 3 comes from this
        // position.
        bankRows.performItemClick(bankRows.getChildAt(3), 3, 3);
        // answer asserts that the bank picker is finishing before passing its result to the form.
        answer(form, banks);
        assertEquals("中国建设银行", text(form, R.id.tv_bank_card));
        // With every field set, commit shows a confirm dialog, and the add request is settled only
        // after its tv_confirm click.
        form.findViewById(R.id.btn_commit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_confirm).performClick();
        TestSupport.settle();
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // The new card sits at index 1, after the card that was there before.
        assertEquals(3, backend.db.getJSONArray("bankcards").getJSONObject(1).getInt("BankType"));
        TestSupport.assertSentOverTls(backend, "borrow/bankcardadd");

        // Pausing, stopping, restarting, starting and resuming makes the list load again, which
        // brings the count to 2.
        controller.pause().stop().restart().start().resume();
        TestSupport.settle();
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 is the card that was there before, so deleting it leaves the new card. The pick
        // below returns that card with ID 2.
        list.getChildAt(0).findViewById(R.id.tv_delete).performClick();
        TestSupport.settle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, backend.db.getJSONArray("bankcards").length());
        assertEquals(1, list.getAdapter().getCount());

        // The picked row becomes the activity's result intent, with bankName, ID and bankCardID
        // all put as strings.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent picked = shadowOf(cards).getResultIntent();
        assertEquals("中国建设银行", picked.getStringExtra("bankName"));
        assertEquals("2", picked.getStringExtra("ID"));
        assertEquals("6217000010002000", picked.getStringExtra("bankCardID"));
    }

    @Test
    public void alipayAccountsAreAddedDeletedAndPicked() throws Exception {
        AliPayAccountManageActivity accounts = Robolectric.buildActivity(AliPayAccountManageActivity.class).setup().get();
        TestSupport.settle();
        accounts.findViewById(R.id.iv_action).performClick();
        AliPayAccountAddActivity form = open(accounts, AliPayAccountAddActivity.class);
        ((EditText) form.findViewById(R.id.et_name)).setText("张三");
        ((EditText) form.findViewById(R.id.et_phone)).setText("13800000001");
        ((EditText) form.findViewById(R.id.et_account)).setText("zhangsan");
        // The plain account name zhangsan fails the format check, and the email-shaped account
        // below passes it.
        form.findViewById(R.id.btn_commit).performClick();
        assertEquals("请填写正确格式的支付宝账号", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_account)).setText("zs@example.com");
        form.findViewById(R.id.btn_commit).performClick();
        TestSupport.settle();
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        TestSupport.assertSentOverTls(backend, "borrow/alipaycardadd");
        // The finished add form's result goes back to the list, and settle lets the list reload.
        answer(accounts, form);
        TestSupport.settle();

        tapRowChild(accounts, 0, R.id.tv_delete);
        TestSupport.settle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        JSONArray left = backend.db.getJSONArray("alipays");
        assertEquals(1, left.length());
        // The one account left is the new one, so picking row 0 returns alipay_id 2.
        tapRow(accounts, R.id.rv_list, 0);
        Intent picked = shadowOf(accounts).getResultIntent();
        assertEquals("zs@example.com", picked.getStringExtra("alipay"));
        assertEquals("2", picked.getStringExtra("alipay_id"));
    }

    private static void tapRowChild(AliPayAccountManageActivity activity, int row, int id) {
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv_list);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, and then
        // this line throws NullPointerException.
        rv.findViewHolderForAdapterPosition(row).itemView.findViewById(id).performClick();
    }
}
