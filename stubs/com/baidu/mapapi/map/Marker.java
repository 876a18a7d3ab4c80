// Stand-in for the Baidu map SDK (com.baidu.mapapi), not the real library: a marker made from MarkerOptions.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    final LatLng position;
    final BitmapDescriptor icon;
    final MarkerOptions.MarkerAnimateType animateType;

    Marker(LatLng position, BitmapDescriptor icon, int zIndex, MarkerOptions.MarkerAnimateType animateType) {
        this.position = position;
        this.icon = icon;
        this.zIndex = zIndex;
        this.animateType = animateType;
    }

    public LatLng getPosition() {
        return position;
    }
}
