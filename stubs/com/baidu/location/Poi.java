// Stand-in for the Baidu location SDK (com.baidu.location), not the real library.
// A point of interest near a fix; the stand-in has no POI source, so BDLocation's list stays empty.
package com.baidu.location;

public class Poi {
    private final String id;
    private final String name;
    private final double rank;

    Poi(String id, String name, double rank) {
        this.id = id;
        this.name = name;
        this.rank = rank;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getRank() {
        return rank;
    }
}
