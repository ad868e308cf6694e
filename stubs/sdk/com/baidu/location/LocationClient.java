// Stand-in for the Baidu location SDK: this device has no positioning, so start() reports that no
// place could be found, unless a test's own call to setDeviceLocation gave it one.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static BDLocation deviceLocation;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private boolean started;

    /** For tests only: the place this device reports from now on. */
    public static void setDeviceLocation(BDLocation location) {
        deviceLocation = location;
    }

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    /**
     * Ignored here; the real client applies the mode, coordinate type and address setting.
     */
    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        started = true;
        final BDLocation location = deviceLocation != null ? deviceLocation
                : new BDLocation(BDLocation.TypeCriteriaException, 0, 0, null);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (started) {
                    for (BDLocationListener listener : new ArrayList<>(listeners)) {
                        listener.onReceiveLocation(location);
                    }
                }
            }
        });
    }

    public void stop() {
        started = false;
    }
}
