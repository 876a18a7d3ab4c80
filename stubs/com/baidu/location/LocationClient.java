// Stand-in for the Baidu location SDK (com.baidu.location), not the real library:
// hands on to Android's LocationManager (GPS / network providers) and delivers each fix as a
// BDLocation to the registered listeners on the main thread, every scanSpan ms when scanSpan >= 1000,
// otherwise once.
package com.baidu.location;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private LocationManager locationManager;
    private boolean started;
    private boolean ticking;
    private int generation;
    private Location latest;

    private final LocationListener systemListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onFix(location);
        }
    };

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!started || latest == null) {
                ticking = false;
                return;
            }
            deliver(latest);
            handler.postDelayed(this, option.scanSpan);
        }
    };

    public LocationClient(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option == null ? new LocationClientOption() : option;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }
        long minTime = option.scanSpan >= 1000 ? option.scanSpan : 0;
        Location last = null;
        for (String provider : providers()) {
            try {
                locationManager.requestLocationUpdates(provider, minTime, 0f, systemListener, Looper.getMainLooper());
                Location known = locationManager.getLastKnownLocation(provider);
                if (known != null && (last == null || known.getTime() > last.getTime())) {
                    last = known;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission for, or no such, provider: try the next one
            }
        }
        // Listeners hear nothing when no provider yields a fix, including when the LocationManager
        // is missing or every provider was refused. The Baidu SDK instead passes a failed locate
        // to the listener with an error loc type.
        if (last != null) {
            final Location first = last;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onFix(first);
                }
            });
        }
    }

    public void stop() {
        generation++;
        started = false;
        ticking = false;
        latest = null;
        handler.removeCallbacks(tick);
        if (locationManager != null) {
            locationManager.removeUpdates(systemListener);
        }
    }

    private List<String> providers() {
        List<String> wanted = new ArrayList<>();
        LocationClientOption.LocationMode mode = option.locationMode;
        if (option.openGps && mode != LocationClientOption.LocationMode.Battery_Saving) {
            wanted.add(LocationManager.GPS_PROVIDER);
        }
        if (mode != LocationClientOption.LocationMode.Device_Sensors) {
            wanted.add(LocationManager.NETWORK_PROVIDER);
        }
        wanted.retainAll(locationManager.getAllProviders());
        return wanted;
    }

    private void onFix(Location location) {
        if (!started) {
            return;
        }
        if (option.scanSpan < 1000) {
            stop();
            deliver(location);
            return;
        }
        latest = location;
        if (!ticking) {
            ticking = true;
            tick.run();
        }
    }

    /**
     * Looks the address up first (off the main thread) when the option asks for it; a result that
     * arrives after a later stop() is dropped.
     */
    private void deliver(final Location location) {
        if (!option.needAddress || !Geocoder.isPresent()) {
            dispatch(new BDLocation(location, null));
            return;
        }
        final int requestGeneration = generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                android.location.Address found = null;
                try {
                    List<android.location.Address> list = new Geocoder(context)
                            .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (list != null && !list.isEmpty()) {
                        found = list.get(0);
                    }
                } catch (Exception e) {
                    // no address: fields stay empty
                }
                final BDLocation result = new BDLocation(location, found);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (requestGeneration == generation) {
                            dispatch(result);
                        }
                    }
                });
            }
        }, "LocationClient-geocoder").start();
    }

    private void dispatch(BDLocation location) {
        for (BDLocationListener listener : listeners) {
            listener.onReceiveLocation(location);
        }
    }
}
