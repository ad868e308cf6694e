/*
 * Logs in member 2 and drives each dashboard screen through its form or list, then checks both the
 * screen and the backend's JSON records. The text helpers read a TextView under any view, so one
 * helper serves activity windows, dialog windows and list rows. list settles before returning the
 * RecyclerView, so item counts reflect answered requests. pickDate works through the popup the
 * date row opens, and redBag builds on it to fill and submit a whole red bag form.
 */
package com.nornerix.app.antstore;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nornerix.app.antstore.activity.ClientManageActivity;
import com.nornerix.app.antstore.activity.FloorManageActivity;
import com.nornerix.app.antstore.activity.FloorManageMessageActivity;
import com.nornerix.app.antstore.activity.MarketManageActivity;
import com.nornerix.app.antstore.activity.PhotoViewActivity;
import com.nornerix.app.antstore.activity.RedBagManageActivity;
import com.nornerix.app.antstore.activity.ShopTwoCodeActivity;
import com.nornerix.app.antstore.activity.WebTongJiActivity;
import com.nornerix.app.antstore.server.Backend;

import org.json.JSONArray;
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
import static com.nornerix.app.antstore.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens the shop dashboard opens: red bags, floor hosts, clients, order-taking settings, QR code, statistics. */
@RunWith(RobolectricTestRunner.class)
public class ShopManageTest {
    /**
     * Tests read member records and the redbags, shops and other arrays here to confirm writes.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.start();
        TestSupport.loginAs(backend, 2);
    }

    private static String text(Activity activity, int id) {
        // Searching from the decor view covers the whole window of the activity.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static RecyclerView list(Activity activity) {
        // Settling first lets the list's requests answer before its adapter is read.
        TestSupport.settle();
        return (RecyclerView) activity.findViewById(R.id.rv_list);
    }

    /** Picks a date in the screen's date popup. */
    private static void pickDate(Activity activity, int row, int year, int month, int day) {
        click(activity, row);
        // The popup is the latest one the application shadow saw. The picker's month is
        // zero-based, so the caller's month 12 is passed as 11.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((DatePicker) popup.getContentView().findViewById(R.id.date_picker)).updateDate(year, month - 1, day);
        popup.getContentView().findViewById(R.id.select_date_ok).performClick();
    }

    private RedBagManageActivity redBag(String amount) {
        // The form is filled only after a settle, so the screen's loaded values are in place
        // before typing.
        RedBagManageActivity activity = open(RedBagManageActivity.class, new Intent());
        TestSupport.settle();
        type(activity, R.id.et_name, "回馈红包");
        // The threshold is 20, and the amount sent per client comes from the caller, so each test
        // can stay under or go over the balance.
        type(activity, R.id.et_fullAmount, "20");
        type(activity, R.id.et_sendAmount, amount);
        pickDate(activity, R.id.view_begin_time, 2026, 12, 20);
        pickDate(activity, R.id.view_finish_time, 2027, 1, 31);
        click(activity, R.id.btn_commit);
        return activity;
    }

    @Test
    public void redBagGoesToEachClientAndTheBalanceFalls() throws Exception {
        RedBagManageActivity activity = redBag("5");
        // One client, and a balance of 256.5 before sending.
        assertEquals("1", text(activity, R.id.tv_client_count));
        assertEquals("256.5", text(activity, R.id.tv_mine_balance));
        assertEquals("2027-01-31", text(activity, R.id.tv_finish_time));
        assertEquals("红包发放成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // 251.5 is 256.5 less 5 for the single client counted above.
        assertEquals(251.5, backend.member(2).getDouble("Balance"), 0.001);
        JSONArray bags = backend.db.getJSONArray("redbags");
        // The newest red bag goes to member 4, and its begin time is stored in year-month-day
        // form.
        assertEquals(4, bags.getJSONObject(bags.length() - 1).getInt("MemberID"));
        assertEquals("2026-12-20", bags.getJSONObject(bags.length() - 1).getString("BeginTime"));
    }

    @Test
    public void redBagsBeyondTheBalanceAreRefused() throws Exception {
        RedBagManageActivity activity = redBag("300");
        // 300 exceeds the 256.5 balance. The refusal appears in a dialog, not a toast, and the
        // balance is unchanged.
        assertEquals("余额不足", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_msg));
        assertFalse(activity.isFinishing());
        assertEquals(256.5, backend.member(2).getDouble("Balance"), 0.001);
    }

    /** Taps the list's first application: the detail screen's intent. */
    private static Intent firstApplication(FloorManageActivity list) {
        // A plain row click starts the detail screen; the intent is returned so its result can be
        // delivered back later.
        row(list(list), 0).performClick();
        return shadowOf(list).getNextStartedActivity();
    }

    @Test
    public void floorHostApplicationsAreApprovedOrRejected() throws Exception {
        FloorManageActivity list = open(FloorManageActivity.class, new Intent());
        // Two pending applications. Approving the first sets member 4's ShopState and Type to 3.
        assertEquals(2, list(list).getAdapter().getItemCount());
        Intent detail = firstApplication(list);
        FloorManageMessageActivity first = open(FloorManageMessageActivity.class, detail);
        assertEquals("赵六", text(first, R.id.tv_name));
        assertEquals("2层", text(first, R.id.tv_floor));
        first.findViewById(R.id.iv_body_card).performClick();
        PhotoViewActivity photo = open(PhotoViewActivity.class, shadowOf(first).getNextStartedActivity());
        // The photo view keeps its address in a private field, "mUrl", which is read by
        // reflection.
        assertEquals("http://api.service.example/upload/idcard4.png", ReflectionHelpers.getField(photo.findViewById(R.id.iv_photo), "mUrl"));
        click(first, R.id.ll_success);
        assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());
        assertEquals(3, backend.member(4).getInt("ShopState"));
        assertEquals(3, backend.member(4).getInt("Type"));

        // Handing RESULT_OK back to the list makes it reload, and list then settles to show one
        // remaining application.
        shadowOf(list).receiveResult(detail, Activity.RESULT_OK, null);
        assertEquals(1, list(list).getAdapter().getItemCount());
        FloorManageMessageActivity second = open(FloorManageMessageActivity.class, firstApplication(list));
        // The expected text begins with two spaces.
        assertEquals("  2027-07", text(second, R.id.tv_time));
        click(second, R.id.ll_fail);
        assertEquals(4, backend.member(5).getInt("ShopState"));
        // Rejecting sets member 5's ShopState to 4 and the ApplyState of shops entry 5, the sixth,
        // to 4.
        assertEquals(4, backend.db.getJSONArray("shops").getJSONObject(5).getInt("ApplyState"));
    }

    @Test
    public void clientsAndRebatesDrillDown() {
        // Opens the client list for id "2" with "mine" 0. The note sums rebates and profit shares.
        ClientManageActivity mine = open(ClientManageActivity.class, new Intent().putExtra("mine", 0).putExtra("id", "2"));
        RecyclerView clients = list(mine);
        assertEquals("返利总额:¥12.5;分润总额:¥30.8", text(mine, R.id.note_content));
        assertEquals("赵六", text(row(clients, 0), R.id.tv_name));
        // The next button on a client row opens the same screen for that client's own clients.
        row(clients, 0).findViewById(R.id.rl_next).performClick();
        ClientManageActivity next = open(ClientManageActivity.class, shadowOf(mine).getNextStartedActivity());
        assertEquals("赵六的客户", text(next, R.id.tv_title));
        assertEquals("钱七", text(row(list(next), 0), R.id.tv_name));
    }

    @Test
    public void orderTakingSettingsAreSavedWithTheirHistory() throws Exception {
        MarketManageActivity activity = open(MarketManageActivity.class, new Intent());
        RecyclerView history = list(activity);
        // The saved delivery fee loads as 20, with one history entry.
        assertEquals("20", ((EditText) activity.findViewById(R.id.et_delive_money)).getText().toString());
        assertEquals(1, history.getAdapter().getItemCount());
        type(activity, R.id.et_full_money, "5");
        type(activity, R.id.et_send_money, "8");
        // A full amount of 5 is below the reduction of 8, so the save is refused.
        click(activity, R.id.btn_commit);
        assertEquals("减免金额不能大于满足金额", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.et_full_money, "60");
        ((CheckBox) activity.findViewById(R.id.cb_red_bag)).setChecked(false);
        // With 60 over 8 and red bags turned off, the save succeeds and sets IsUseRedBag 0 on the
        // first shop.
        click(activity, R.id.btn_commit);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, backend.db.getJSONArray("shops").getJSONObject(0).getInt("IsUseRedBag"));
        // History grows to two, and the new entry is row 0.
        assertEquals(2, history.getAdapter().getItemCount());
        assertEquals("60", text(row(history, 0), R.id.tv_fullmoney));
        assertEquals("否", text(row(history, 0), R.id.tv_isuseredbag));
    }

    @Test
    public void qrCodeAndStatisticsPagesShowWhatTheyAreGiven() {
        TestSupport.prefs().edit().putString("shop_info_two_code", "upload/code1.png").commit();
        // The stored relative path is joined to an address prefix to form the image address.
        ShopTwoCodeActivity code = open(ShopTwoCodeActivity.class, new Intent());
        assertEquals("http://api.store.example/upload/code1.png", ReflectionHelpers.getField(code.findViewById(R.id.iv_two_code), "mUrl"));
        String url = "http://www.store.example//wap/tongji.aspx?id=1&visible=4";
        WebTongJiActivity stats = open(WebTongJiActivity.class, new Intent().putExtra("url", url));
        // The address extra is loaded unchanged, including its double slash.
        assertEquals(url, shadowOf((WebView) stats.findViewById(R.id.wv_detail)).getLastLoadedUrl());
    }
}
