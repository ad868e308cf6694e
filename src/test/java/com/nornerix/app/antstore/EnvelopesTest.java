/*
 * Robolectric tests of EnvelopesActivity, opened by member 1. It lists red bags. In pick mode,
 * driven by the "select", "money" and "shopid" extras, it lists only the red bags that fit the
 * order and returns the tapped one as the activity result.
 */
package com.nornerix.app.antstore;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.nornerix.app.antstore.activity.EnvelopesActivity;
import com.nornerix.app.antstore.server.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.nornerix.app.antstore.LoginTest.open;
import static com.nornerix.app.antstore.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EnvelopesTest {

    /**
     * Starts a fresh backend and logs member 1 in on every call, so each test gets its own data.
     * The list is returned after the settle step.
     */
    private static RecyclerView list(Intent intent) throws Exception {
        Backend backend = TestSupport.start();
        TestSupport.loginAs(backend, 1);
        EnvelopesActivity activity = open(EnvelopesActivity.class, intent);
        TestSupport.settle();
        return (RecyclerView) activity.findViewById(R.id.rv_list);
    }

    @Test
    public void myRedBagsAreListed() throws Exception {
        assertEquals(2, list(new Intent()).getAdapter().getItemCount());
    }

    @Test
    public void pickModeOffersOnlyTheRedBagsTheOrderCanUse() throws Exception {
        // With select 0, an order of 20.0 at shop 1 leaves one of the two red bags.
        RecyclerView list = list(new Intent().putExtra("select", 0).putExtra("money", 20.0).putExtra("shopid", "1"));
        assertEquals(1, list.getAdapter().getItemCount());
        row(list, 0).performClick();
        // The cast relies on the list's context being the activity that holds it.
        Activity activity = (Activity) list.getContext();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Both "id" and "Amount" come back as strings, here "1" and "3".
        assertEquals("1", shadowOf(activity).getResultIntent().getStringExtra("id"));
        assertEquals("3", shadowOf(activity).getResultIntent().getStringExtra("Amount"));
    }
}
