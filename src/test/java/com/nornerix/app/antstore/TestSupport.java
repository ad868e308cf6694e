package com.nornerix.app.antstore;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.server.Backend;
import com.nornerix.app.antstore.server.StoreServer;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicInteger;

/** Starts the backend stand-in and waits for the app's Volley requests. */
public final class TestSupport {
    private static final AtomicInteger inFlight = new AtomicInteger();

    /** Call from @Before: starts the stand-in and counts the requests of this test's application. */
    public static Backend start() {
        Backend backend = StoreServer.start().backend();
        backend.reset();
        inFlight.set(0);
        MineApplication.getInstance().getRequestQueue().addRequestEventListener(new RequestQueue.RequestEventListener() {
            @Override
            public void onRequestEvent(Request<?> request, int event) {
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                    inFlight.incrementAndGet();
                } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                    inFlight.decrementAndGet();
                }
            }
        });
        return backend;
    }

    /** Runs the main looper until every request has been answered and delivered, for ten seconds at most. */
    public static void settle() {
        long end = System.currentTimeMillis() + 10000;
        do {
            ShadowLooper.idleMainLooper();
            if (inFlight.get() == 0) {
                break;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
        ShadowLooper.idleMainLooper();
    }

    public static SharedPreferences prefs() {
        return MineApplication.getInstance().getSharedPreferences("sp_config", Context.MODE_PRIVATE);
    }
}
