// Stand-in for the Baidu map SDK (com.baidu.mapapi), not the real library: something added to a BaiduMap.
package com.baidu.mapapi.map;

public abstract class Overlay {
    int zIndex;

    public int getZIndex() {
        return zIndex;
    }
}
