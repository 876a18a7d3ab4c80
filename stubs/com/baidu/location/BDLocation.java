// Stand-in for the Baidu location SDK (com.baidu.location), not the real library:
// one fix, made from an android.location.Location (and an android.location.Address when known).
package com.baidu.location;

import android.location.Location;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private final Location location;
    private final int locType;
    private final Address address;
    private final String addrStr;
    private final String buildingName;

    BDLocation(Location location, android.location.Address found) {
        this.location = location;
        // Every fix from this stub is typed 61 or 161, with any non-GPS provider counted as
        // network; the error types 62, 63, 66 and 167 that the Baidu SDK gives for failed locates
        // are never produced here.
        this.locType = android.location.LocationManager.GPS_PROVIDER.equals(location.getProvider())
                ? TypeGpsLocation : TypeNetWorkLocation;
        if (found != null) {
            address = new Address(found.getAdminArea(), found.getLocality(), found.getSubLocality(),
                    found.getThoroughfare(), found.getSubThoroughfare());
            addrStr = found.getMaxAddressLineIndex() >= 0 ? Address.orEmpty(found.getAddressLine(0)) : "";
            buildingName = Address.orEmpty(found.getPremises());
        } else {
            address = new Address(null, null, null, null, null);
            addrStr = "";
            buildingName = "";
        }
    }

    /** "yyyy-MM-dd HH:mm:ss" of the fix. */
    public String getTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(location.getTime()));
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    /** Accuracy in m. */
    public float getRadius() {
        return location.getAccuracy();
    }

    /** In km/h. */
    public float getSpeed() {
        return location.getSpeed() * 3.6f;
    }

    public int getSatelliteNumber() {
        Bundle extras = location.getExtras();
        return extras == null ? 0 : extras.getInt("satellites", 0);
    }

    public double getAltitude() {
        return location.getAltitude();
    }

    public float getDirection() {
        return location.getBearing();
    }

    public String getAddrStr() {
        return addrStr;
    }

    /** Carrier of a network fix; 0 = unknown (always, in the stand-in). */
    public int getOperators() {
        return 0;
    }

    public String getLocationDescribe() {
        return addrStr;
    }

    public List<Poi> getPoiList() {
        return Collections.emptyList();
    }

    public Address getAddress() {
        return address;
    }

    public String getProvince() {
        return address.province;
    }

    public String getBuildingName() {
        return buildingName;
    }
}
