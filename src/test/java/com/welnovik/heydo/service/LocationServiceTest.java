/*
 * Drives LocationService with positions simulated through Robolectric's shadow LocationManager and
 * reads the result back from CacheStore under keys such as "lat" and "lng". Each test grants
 * location permissions, creates a fresh service and destroys it afterwards. The tests cover
 * keeping a fix, stopping after one fix until the "notify:location:start" broadcast asks again,
 * and the places kept when "notify:avoid:lost:location:start" is broadcast.
 */
package com.welnovik.heydo.service;

import static com.welnovik.heydo.task.TestAccounts.settle;
import static com.welnovik.heydo.task.TestAccounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.welnovik.heydo.tools.CacheStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The location service as HdStartActivity starts it, behind the Baidu stand-in on Android's
 * LocationManager: the position it keeps for the people-nearby search.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {
    private Application app;
    private LocationManager locations;
    private ServiceController<LocationService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted before the service is created, so it finds them when it starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        service = Robolectric.buildService(LocationService.class).create();
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    /** The phone's position changes; the stand-in looks the address up on a thread of its own. */
    private void fix(double lat, double lng) throws Exception {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(location);
        // Runs the main-looper work the fix triggers; the lookup on its own thread may still be
        // running, so callers wait for the result.
        settle();
    }

    private String pref(String key) {
        return CacheStore.getInstance(app).getString(key);
    }

    @Test
    public void fixIsKeptAsThePhonesPosition() throws Exception {
        fix(31.23, 121.47);
        // "0" is treated as the stored value before any fix has been kept.
        waitFor("the position", () -> !"0".equals(pref("lat")));
        assertEquals("31.23", pref("lat"));
        assertEquals("121.47", pref("lng"));
    }

    @Test
    public void locatingStopsAfterAFixUntilAskedAgain() throws Exception {
        fix(31.23, 121.47);
        waitFor("the position", () -> !"0".equals(pref("lat")));
        // the phone moves on; the service has stopped locating
        fix(39.9, 116.4);
        // No wait is needed here: fix has already settled, and the stored latitude must still be
        // the first fix.
        assertEquals("31.23", pref("lat"));

        // the add-friend screen asks for a position
        app.sendBroadcast(new Intent("notify:location:start"));
        // Waiting for the value to leave "31.23" shows the service located again after the
        // broadcast.
        waitFor("the new position", () -> !"31.23".equals(pref("lat")));
        assertEquals("39.9", pref("lat"));
        assertEquals("116.4", pref("lng"));
    }

    @Test
    public void lostCupKeepsTheLastThreePlacesOldestFirst() throws Exception {
        // Four places with latitudes 31, 32, 33 and 34; with three slots the oldest, 31, is
        // dropped, leaving 32, 33 and 34 in slots 0 to 2.
        for (int i = 1; i <= 4; i++) {
            // the cup's link drops at each place
            fix(30 + i, 120);
            app.sendBroadcast(new Intent("notify:avoid:lost:location:start"));
            settle();
            // The service clearing avoidLostEnabled marks this place as handled, so the next place
            // is not simulated too early.
            waitFor("place " + i, () -> !service.get().avoidLostEnabled);
        }
        // Expected as "32.0" because the int 30 + i reaches fix as a double.
        assertEquals("32.0", pref("avoidLostLat0"));
        assertEquals("33.0", pref("avoidLostLat1"));
        assertEquals("34.0", pref("avoidLostLat2"));
    }
}
