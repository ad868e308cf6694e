/*
 * Robolectric tests of the shop dashboard, YiShopBuildingActivity, run as member 2 against the
 * Backend returned by TestSupport.start(). setUp starts the backend, logs in, opens the dashboard
 * and settles, so each test begins with the shop loaded. The helper text reads a TextView, and
 * opens taps a view, then checks which activity was started and returns its intent. The tests
 * cover the sales figures, the open/closed toggle, the shop field dialog, taps made before the
 * shop has loaded, and the links to every management screen, including the three tabs of the order
 * screen.
 */
package com.nornerix.app.antstore;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.nornerix.app.antstore.activity.AccountSellDetailsActivity;
import com.nornerix.app.antstore.activity.ClientManageActivity;
import com.nornerix.app.antstore.activity.DivMarketManageBuildingActivity;
import com.nornerix.app.antstore.activity.FloorManageActivity;
import com.nornerix.app.antstore.activity.GoodsManageActivity;
import com.nornerix.app.antstore.activity.InGoodsOrderListActivity;
import com.nornerix.app.antstore.activity.MarketManageActivity;
import com.nornerix.app.antstore.activity.OrderManageActivity;
import com.nornerix.app.antstore.activity.OutGoodsManageActivity;
import com.nornerix.app.antstore.activity.OutGoodsOrderActivity;
import com.nornerix.app.antstore.activity.PreviewShopActivity;
import com.nornerix.app.antstore.activity.RedBagManageActivity;
import com.nornerix.app.antstore.activity.SellOrderListActivity;
import com.nornerix.app.antstore.activity.ShopSettingActivity;
import com.nornerix.app.antstore.activity.ShopTwoCodeActivity;
import com.nornerix.app.antstore.activity.WebTongJiActivity;
import com.nornerix.app.antstore.activity.YiShopBuildingActivity;
import com.nornerix.app.antstore.server.Backend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.nornerix.app.antstore.LoginTest.click;
import static com.nornerix.app.antstore.LoginTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * The db behind the screens. Its orders give the expected sales total, and its shops row
     * records the BusinessState the toggle writes.
     */
    private Backend backend;
    private YiShopBuildingActivity dashboard;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.start();
        // Logs in before the dashboard opens, so the screen loads member 2's shop, shown as
        // "1号楼蚁店".
        TestSupport.loginAs(backend, 2);
        dashboard = open(YiShopBuildingActivity.class, new Intent());
        TestSupport.settle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The activity the dashboard (or the screen given) starts when the view is tapped. */
    private static Intent opens(Activity activity, int id, Class<?> expected) {
        // If the tap started nothing, next is null and the line below fails with a
        // NullPointerException rather than an assertion message.
        click(activity, id);
        // getNextStartedActivity removes the intent it returns, so successive calls in one test
        // each see the activity started by the latest tap.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void dashboardShowsTheShopAndItsSales() throws Exception {
        assertEquals("1号楼蚁店", text(dashboard, R.id.tv_shop_name));
        // The expected total is summed from the db. Each order of shop 1 whose State is not 0 adds
        // its PayAmount. For example, paid orders of 10.0 and 5.5 give 15.5, compared as the
        // string "15.5". With no such order it would be "0.0".
        double paid = 0;
        for (int i = 0; i < backend.db.getJSONArray("orders").length(); i++) {
            JSONObject o = backend.db.getJSONArray("orders").getJSONObject(i);
            if (o.getInt("ShopID") == 1 && o.getInt("State") != 0) paid += o.getDouble("PayAmount");
        }
        assertEquals(paid + "", text(dashboard, R.id.tv_zong_shoru));
        // The week order count is expected to show "0".
        assertEquals("0", text(dashboard, R.id.tv_week_order));
    }

    @Test
    public void shopIsClosedAndOpenedAgain() throws Exception {
        // Each tap flips the shop's BusinessState in the backend: the first turns 1 into 0 and the
        // second turns it back to 1.
        click(dashboard, R.id.toggle_btn);
        assertEquals(0, backend.find("shops", "ID", "1").optInt("BusinessState"));
        click(dashboard, R.id.toggle_btn);
        assertEquals(1, backend.find("shops", "ID", "1").optInt("BusinessState"));
    }

    @Test
    public void aShopFieldIsShownAndGoesOnToTheSettings() {
        // Tapping a shop field shows a dialog. Its confirm button opens ShopSettingActivity, whose
        // "data" extra carries the shop, including that field's value.
        click(dashboard, R.id.ll_weixin);
        Dialog field = ShadowDialog.getLatestDialog();
        assertTrue(field.isShowing());
        field.findViewById(R.id.tv_confirm).performClick();
        Intent settings = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(ShopSettingActivity.class.getName(), settings.getComponent().getClassName());
        assertTrue(settings.getStringExtra("data").contains("lisi-wx"));
    }

    @Test
    public void shopFieldsAndSettingsWaitForTheShop() {
        YiShopBuildingActivity early;
        synchronized (backend) { // the stand-in answers once the taps are done
            early = open(YiShopBuildingActivity.class, new Intent());
            // Each shop field, the icon, the name and the settings entry is tapped before the shop
            // has arrived. None of these taps may start an activity.
            for (int id : new int[]{R.id.view_shop_setting, R.id.iv_icon, R.id.tv_shop_name, R.id.ll_adress, R.id.ll_weixin,
                    R.id.ll_phone, R.id.ll_name, R.id.ll_yingye_time, R.id.ll_send_renge, R.id.ll_ad_language}) {
                early.findViewById(id).performClick();
            }
            assertNull(shadowOf(early).getNextStartedActivity());
        }
        // Settling only after the synchronized block lets the shop load. The same settings entry
        // then reaches ShopSettingActivity.
        TestSupport.settle();
        opens(early, R.id.view_shop_setting, ShopSettingActivity.class);
    }

    @Test
    public void qrCodeStatisticsAndShareLink() {
        opens(dashboard, R.id.view_two_code, ShopTwoCodeActivity.class);
        // The weekly profit link opens WebTongJiActivity with a "url" that ends in the query for
        // shop id 1 with visible=4.
        assertTrue(opens(dashboard, R.id.ll_week_profit, WebTongJiActivity.class).getStringExtra("url").endsWith("?id=1&visible=4"));
        // Sharing is checked only by its toast, which must contain "注册".
        click(dashboard, R.id.view_share);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("注册"));
    }

    @Test
    public void theDashboardLeadsToEachManagementScreen() {
        opens(dashboard, R.id.tv_action, PreviewShopActivity.class);
        opens(dashboard, R.id.tv_zong_shoru, AccountSellDetailsActivity.class);
        opens(dashboard, R.id.ll_good_manage, GoodsManageActivity.class);
        opens(dashboard, R.id.ll_div_mar_manage, DivMarketManageBuildingActivity.class);
        opens(dashboard, R.id.ll_people_manage, ClientManageActivity.class);
        opens(dashboard, R.id.view_floor_manage, FloorManageActivity.class);
        opens(dashboard, R.id.view_in_goods_manage, OutGoodsManageActivity.class);
        opens(dashboard, R.id.view_marketing_manage, MarketManageActivity.class);
        opens(dashboard, R.id.view_red_bag_manage, RedBagManageActivity.class);
        // The order screen is opened with the very intent the dashboard started, so its three tabs
        // are tested on a real OrderManageActivity.
        OrderManageActivity orders = open(OrderManageActivity.class,
                opens(dashboard, R.id.ll_order_manage, OrderManageActivity.class));
        opens(orders, R.id.tv_sell_order, SellOrderListActivity.class);
        opens(orders, R.id.tv_in_order, InGoodsOrderListActivity.class);
        opens(orders, R.id.tv_out_order, OutGoodsOrderActivity.class);
    }
}
