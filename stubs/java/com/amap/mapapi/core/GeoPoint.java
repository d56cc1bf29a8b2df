// Stand-in in stubs/ for the AMap SDK class GeoPoint: a fixed map point in microdegrees.
package com.amap.mapapi.core;

public class GeoPoint {
    private final int latE6;
    private final int lngE6;

    public GeoPoint(int latE6, int lngE6) {
        this.latE6 = latE6;
        this.lngE6 = lngE6;
    }

    public int getLatitudeE6() {
        return latE6;
    }

    public int getLongitudeE6() {
        return lngE6;
    }
}
