/*
 * Robolectric tests of the two city pickers. CityChangeActivity lists the served cities, which can
 * be jumped to through a letter sidebar, narrowed by a search box and picked. It also reopens
 * itself when handed a city with no service. CityChangeSampleActivity returns a picked name under
 * its own key. Every test starts from TestSupport.start() in setUp, and both helpers call
 * TestSupport.settle() so the list is read, and a click is judged, only after that settle step.
 */
package com.nornerix.app.antstore;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nornerix.app.antstore.activity.CityChangeActivity;
import com.nornerix.app.antstore.activity.CityChangeSampleActivity;
import com.nornerix.app.antstore.application.MineApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.nornerix.app.antstore.LoginTest.open;
import static com.nornerix.app.antstore.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CityChangeTest {

    @Before
    public void setUp() {
        TestSupport.start();
    }

    /**
     * Settles before the lookup. Call it again after typing a search, because the adapter's count
     * changes with the search text.
     */
    private static ListView list(Activity activity) {
        TestSupport.settle();
        return (ListView) activity.findViewById(R.id.country_lvcountry);
    }

    private static void pick(ListView list, int position) {
        // Builds the row straight from the adapter with no recycled view and clicks it, so no
        // layout pass is needed to reach a row.
        list.getAdapter().getView(position, null, list).performClick();
        TestSupport.settle();
    }

    @Test
    public void servedCitiesCanBeSearchedIndexedAndPicked() {
        CityChangeActivity activity = open(CityChangeActivity.class, new Intent());
        ListView list = list(activity);
        // Two served cities are listed before any search.
        assertEquals(2, list.getAdapter().getCount());

        View sideBar = activity.findViewById(R.id.sidrbar);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at three quarters of the sidebar's height is enough for the dialog
        // view to show the letter "S".
        sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, sideBar.getHeight() * 0.75f, 0));
        assertEquals("S", ((TextView) activity.findViewById(R.id.dialog)).getText().toString());

        // Typing "上" leaves one city, "上海", which the pick below returns.
        type(activity, R.id.et_city, "上");
        list = list(activity);
        assertEquals(1, list.getAdapter().getCount());
        pick(list, 0);
        // A pick returns result code 2 with the name under "city_result". It stores the city id
        // "2" under "city_id_1" and the name in MineApplication.city_str and "city_str". It also
        // sets "shop_id_1" to -1 and leaves "shop_id_school_1" absent.
        assertEquals(2, shadowOf(activity).getResultCode());
        assertEquals("上海", shadowOf(activity).getResultIntent().getStringExtra("city_result"));
        assertEquals("2", TestSupport.prefs().getString("city_id_1", null));
        assertEquals("上海", MineApplication.city_str);
        assertEquals("上海", TestSupport.prefs().getString("city_str", null));
        assertEquals(-1, TestSupport.prefs().getInt("shop_id_1", 0));
        assertNull(TestSupport.prefs().getString("shop_id_school_1", null));
    }

    @Test
    public void unservedCityIsPickedAgain() {
        CityChangeActivity activity = open(CityChangeActivity.class, new Intent());
        // colse with a city that has no service starts CityChangeActivity again instead of
        // finishing this one.
        activity.colse("拉萨");
        TestSupport.settle();
        Intent again = shadowOf(activity).getNextStartedActivity();
        assertEquals(CityChangeActivity.class.getName(), again.getComponent().getClassName());
        assertFalse(activity.isFinishing());
        // The second screen's answer, code 2 with "北京", becomes this screen's own result intent.
        shadowOf(activity).receiveResult(again, 2, new Intent().putExtra("city_result", "北京"));
        assertEquals("北京", shadowOf(activity).getResultIntent().getStringExtra("city_result"));
    }

    @Test
    public void sampleReturnsTheName() {
        CityChangeSampleActivity activity = open(CityChangeSampleActivity.class, new Intent());
        pick(list(activity), 0);
        // The sample screen answers with code 11 and puts the name under "name", not
        // "city_result". Row 0 is "北京".
        assertEquals(11, shadowOf(activity).getResultCode());
        assertEquals("北京", shadowOf(activity).getResultIntent().getStringExtra("name"));
    }
}
