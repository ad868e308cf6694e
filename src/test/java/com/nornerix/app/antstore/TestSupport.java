package com.nornerix.app.antstore;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.server.Backend;
import com.nornerix.app.antstore.server.StoreServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertFalse;

/** Starts the backend stand-in and waits for the app's Volley requests. */
public final class TestSupport {
    /**
     * Replaced by every start(); settle() reads whichever counter is current.
     */
    private static AtomicInteger inFlight = new AtomicInteger();
    private static RequestQueue queue;

    /**
     * Call from @Before: starts the stand-in and counts the requests of this test's application.
     * The last test's queue is cancelled and stopped first: an answer it delivered late would reach
     * that test's views, whose sync barriers Robolectric's looper reset has dropped.
     */
    public static Backend start() {
        Backend backend = StoreServer.start().backend();
        backend.reset();
        // Each test starts the app afresh: no statics of the last test's run.
        MineApplication.gps = false;
        MineApplication.city_str = null;
        MineApplication.activitie = null;
        MineApplication.tempactivities.clear();
        if (queue != null) {
            // A filter that returns true cancels every request still in the old queue.
            queue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            queue.stop();
        }
        // Each listener holds its own counter. A late event from the old queue only moves that
        // queue's counter, never this test's.
        final AtomicInteger count = inFlight = new AtomicInteger();
        queue = MineApplication.getInstance().getRequestQueue();
        queue.addRequestEventListener(new RequestQueue.RequestEventListener() {
            @Override
            public void onRequestEvent(Request<?> request, int event) {
                // Counts requests queued but not yet finished.
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                    count.incrementAndGet();
                } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                    count.decrementAndGet();
                }
            }
        });
        return backend;
    }

    /** Runs the main looper until every request has been answered and delivered, for thirty seconds at most. */
    public static void settle() {
        long end = System.currentTimeMillis() + 30000;
        do {
            // Idles first, so answers get delivered and requests queued by their callbacks are
            // counted before the check.
            ShadowLooper.idleMainLooper();
            if (inFlight.get() == 0) {
                break;
            }
            try {
                // Gives Volley's network threads time to answer.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
        // Delivers whatever arrived with the last check. After thirty seconds settle() returns
        // without failing, even with requests still open.
        ShadowLooper.idleMainLooper();
    }

    /** Points the proxy at a port where nothing listens (true), so requests fail as with no network, or back at the stand-in. */
    public static void offline(boolean off) {
        // Nothing listens on port 1, so every request fails to connect. HTTP and HTTPS both go
        // through the proxy, so both ports are set.
        String port = off ? "1" : String.valueOf(StoreServer.start().port());
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyPort", port);
    }

    /** Fails when one of these stand-in paths was asked in plain HTTP rather than through TLS. */
    public static void assertSentOverTls(Backend backend, String... paths) {
        for (String path : paths) {
            assertFalse(path + " went in plain HTTP", backend.cleartext.contains(path));
        }
    }

    /** Logs the stand-in's member in, as LoginActivity saves a login. */
    public static void loginAs(Backend backend, int id) throws JSONException {
        JSONObject member = backend.member(id);
        prefs().edit().putBoolean("islogin", true).putString("user_info", Backend.publicMember(member).toString())
                .putInt("user_shopid", member.getInt("ShopID")).commit();
    }

    /** The row view at position, after laying the list out. */
    public static View row(RecyclerView list, int position) {
        // A fixed 480 × 4000 layout makes the layout manager bind rows. A row lying beyond 4000
        // pixels is not laid out, and findViewByPosition returns null for it.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** Where the view stands in its window, once the main looper has laid it out. */
    public static int[] at(View view) {
        ShadowLooper.idleMainLooper();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at;
    }

    public static SharedPreferences prefs() {
        // The prefs file the app keeps its login and shop settings in.
        return MineApplication.getInstance().getSharedPreferences("sp_config", Context.MODE_PRIVATE);
    }
}
