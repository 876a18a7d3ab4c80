// Stand-in for the Baidu location SDK (com.baidu.location), not the real library.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        /** GPS and network providers. */
        Hight_Accuracy,
        /** Network provider only. */
        Battery_Saving,
        /** GPS provider only. */
        Device_Sensors
    }

    boolean openGps;
    boolean needAddress;
    int scanSpan;
    LocationMode locationMode = LocationMode.Hight_Accuracy;
    String coorType = "gcj02";

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    /** Delivery interval in ms; below 1000 the client locates once. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setLocationMode(LocationMode mode) {
        this.locationMode = mode;
    }

    /** Recorded only: the stand-in reports the platform's (WGS84) coordinates unchanged. */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }
}
