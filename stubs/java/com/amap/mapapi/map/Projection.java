// Stand-in in stubs/ for the AMap SDK class Projection: converts between view pixels and map
// points. The view centre is the map centre, and the scale is linear:
// 360 / (256 * 2^zoom) degrees per pixel in both directions.
package com.amap.mapapi.map;

import android.graphics.Point;

import com.amap.mapapi.core.GeoPoint;

public class Projection {
    private final MapView mapView;

    Projection(MapView mapView) {
        this.mapView = mapView;
    }

    public GeoPoint fromPixels(int x, int y) {
        double e6PerPx = e6PerPixel();
        GeoPoint c = mapView.getMapCenter();
        // Pixel y grows downwards, latitude upwards.
        int lat = (int) Math.round(c.getLatitudeE6() - (y - mapView.getHeight() / 2) * e6PerPx);
        int lng = (int) Math.round(c.getLongitudeE6() + (x - mapView.getWidth() / 2) * e6PerPx);
        return new GeoPoint(lat, lng);
    }

    // Fills out (or a new Point when null) with the pixel of the point and returns it.
    public Point toPixels(GeoPoint point, Point out) {
        if (out == null) {
            out = new Point();
        }
        double e6PerPx = e6PerPixel();
        GeoPoint c = mapView.getMapCenter();
        out.x = mapView.getWidth() / 2
                + (int) Math.round((point.getLongitudeE6() - c.getLongitudeE6()) / e6PerPx);
        out.y = mapView.getHeight() / 2
                - (int) Math.round((point.getLatitudeE6() - c.getLatitudeE6()) / e6PerPx);
        return out;
    }

    // Microdegrees per pixel at the current zoom.
    private double e6PerPixel() {
        return 360e6 / (256.0 * Math.pow(2, mapView.getZoomLevel()));
    }
}
