/*
 * Robolectric tests of ActivitySeekCup. With a bound cup but no saved place, the screen shows the
 * bind tip dialog. In the second test a simulated GPS fix is given to LocationService and the cup
 * is then removed from the radio so the link drops. The test waits for the saved place count
 * before opening the screen from the Mine tab, then reads the markers the map holds.
 */
package com.welnovik.heydo.activity;

import static com.welnovik.heydo.task.TestAccounts.dialogWithTitle;
import static com.welnovik.heydo.task.TestAccounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.welnovik.heydo.R;
import com.welnovik.heydo.bluetooth.TestCups;
import com.welnovik.heydo.main.MainActivity;
import com.welnovik.heydo.service.LocationService;
import com.welnovik.heydo.task.TestAccounts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.List;

import cup.CupRadio;

/**
 * The "find my cup" map of the "Me" tab: the places where the bound cup's link dropped, as
 * LocationService recorded them.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivitySeekCupTest {
    /**
     * Harness for login, preferences and teardown; cups comes from its startBluetooth.
     */
    private TestAccounts account;
    private TestCups cups;

    @Before
    public void setUp() throws Exception {
        account = new TestAccounts();
        account.logIn();
        cups = account.startBluetooth();
    }

    @After
    public void tearDown() {
        account.stop();
    }

    @Test
    public void withoutASavedPlaceTheMapSaysSo() throws Exception {
        // The cup is bound but its link has never dropped, so no place is saved.
        cups.bindCup(CupRadio.MAC_S1S, 2, "Kitchen");
        TestAccounts.open(ActivitySeekCup.class, null);
        assertNotNull(dialogWithTitle(R.string.str_seekcup_bind_tip));
    }

    @Test
    public void placeWhereTheCupWasLeftIsMarked() throws Exception {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.23);
        here.setLongitude(121.47);
        here.setTime(System.currentTimeMillis());
        // The fix is set on the shadow LocationManager before the service is created, so the
        // service has a position to record.
        shadowOf((LocationManager) account.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // as HdStartActivity starts it
        ServiceController<LocationService> locating = Robolectric.buildService(LocationService.class).create();
        // Connects the S1S as model type 2 and opens the Mine tab, whose location row is used
        // below.
        MainActivity main = cups.openMine(CupRadio.MAC_S1S, 2);

        // the phone walks away from the cup
        CupRadio.remove(CupRadio.MAC_S1S);
        // avoidLostLength reaching 1 shows that exactly one place was kept.
        waitFor("the place kept", () -> account.prefs.getInt("avoidLostLength") == 1);
        main.findViewById(R.id.mine_rl_location).performClick();
        // The row click queues an intent; next and start launch it as the screen.
        ActivitySeekCup seek = TestAccounts.<ActivitySeekCup>start(TestAccounts.next(main)).get();

        assertNull(dialogWithTitle(R.string.str_seekcup_bind_tip));
        // The map keeps its overlays in a private field, read here by reflection to count the
        // markers.
        Field overlays = BaiduMap.class.getDeclaredField("overlays");
        overlays.setAccessible(true);
        List<?> marks = (List<?>) overlays.get(((MapView) seek.findViewById(R.id.bmapView)).getMap());
        assertEquals(1, marks.size());
        // One marker sits at the simulated fix within 1e-9 degrees, so the coordinates are kept
        // unchanged.
        assertEquals(31.23, ((Marker) marks.get(0)).getPosition().latitude, 1e-9);
        assertEquals(121.47, ((Marker) marks.get(0)).getPosition().longitude, 1e-9);
        locating.destroy();
    }
}
