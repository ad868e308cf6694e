/*
 * Runs the app from its launcher activity inside a Robolectric test. Each started activity is
 * built, the main looper and pending requests are settled, and the activities it started are then
 * launched in turn. stack keeps them in build order and openers maps each one to the activity that
 * started it, and top() reads both afterwards. Once launching is done, the test clicks through the
 * guide and the city picker if either is on top. It passes the picker's result back by hand, then
 * renders the top window's decor view into a PNG.
 */
package com.nornerix.app.antstore;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import com.nornerix.app.antstore.activity.CityChangeActivity;
import com.nornerix.app.antstore.activity.GuideActivity;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): launches the manifest's launcher activity against the backend stand-in, follows the
 * activities it starts in turn, lets the requests settle, prints the activity on top and writes
 * a screenshot of it to target/start.png. On a first run the guide shows, and with no located city the
 * city picker: a person taps through both.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Holds each activity built by launch, in build order. Finished activities stay in the list
     * and top() skips over them.
     */
    private final List<Activity> stack = new ArrayList<>();
    /**
     * Maps each activity to the one whose started intent produced it, with null for the launcher.
     * The picker's result is handed back to the activity found here.
     */
    private final Map<Activity, Activity> openers = new HashMap<>();

    @Test
    public void start() throws Exception {
        // Called before anything is built; the Backend it returns is not kept by this test.
        TestSupport.start();
        Application app = RuntimeEnvironment.getApplication();
        // The package manager's launch intent names the launcher component, and the null opener
        // marks it as the root of the stack.
        launch(null, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        System.out.println("On top: " + top().getClass().getSimpleName());
        if (top() instanceof GuideActivity) {
            top().findViewById(R.id.btn_commit).performClick();
            // Advancing the main looper one second lets delayed posts from the click run before
            // top() is read again.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            System.out.println("After the guide, on top: " + top().getClass().getSimpleName());
        }
        if (top() instanceof CityChangeActivity) {
            Activity picker = top();
            ListView cities = (ListView) picker.findViewById(R.id.country_lvcountry);
            // getView(0, null, cities) inflates a new row for position 0 that is not attached to
            // the list. Only a click listener set on that row view can react, so this picks
            // whatever city the adapter holds first.
            cities.getAdapter().getView(0, null, cities).performClick();
            TestSupport.settle();
            // Robolectric does not deliver activity results by itself. The picker's result code
            // and intent go to its opener, with the picker's own intent used as the request.
            shadowOf(openers.get(picker)).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
                    shadowOf(picker).getResultIntent());
            // A second settle lets any requests started by the delivered result finish before the
            // screen is captured.
            TestSupport.settle();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            System.out.println("After picking a city, on top: " + top().getClass().getSimpleName());
        }
        View decor = top().getWindow().getDecorView();
        // The decor is measured with EXACTLY specs and laid out at its current size so views
        // changed by the steps above are positioned. If the window never got a size, createBitmap
        // below receives 0 and throws IllegalArgumentException.
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, so target/ must already exist
        // or FileOutputStream throws. PNG is lossless, so the quality value 100 has no effect.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    /** Starts the activity the intent names, lets it settle, then starts each activity it started. */
    private void launch(Activity opener, Intent intent) throws Exception {
        // The component's class is loaded by reflection. An intent without a component fails at
        // getComponent(), and a class that is not an Activity makes asSubclass throw
        // ClassCastException.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, postCreate, resume and visible before
        // it is recorded.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        stack.add(activity);
        openers.put(activity, opener);
        // One second of looper time, then settle, then three more seconds. Posts and requests
        // queued during setup run before the activity's started intents are read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        TestSupport.settle();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // getNextStartedActivity removes each intent as it returns it, so every start is launched
        // once. The recursion is depth-first, so a child's own starts are launched before the
        // parent's next one.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            launch(activity, next);
        }
    }

    private Activity top() {
        // Walks down from the newest entry with no lower bound. If every activity is finishing,
        // the index reaches -1 and get throws IndexOutOfBoundsException.
        for (int i = stack.size() - 1; ; i--) {
            if (!stack.get(i).isFinishing()) {
                return stack.get(i);
            }
        }
    }
}
