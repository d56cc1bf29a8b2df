// Stand-in in stubs/ for the AMap SDK class MapController: sets the centre and zoom of its
// MapView.
package com.amap.mapapi.map;

import com.amap.mapapi.core.GeoPoint;

public class MapController {
    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void setCenter(GeoPoint point) {
        mapView.setMapCenter(point);
    }

    public void setZoom(int zoom) {
        mapView.setZoomLevel(zoom);
    }

    // No animation here: the centre just moves.
    public void animateTo(GeoPoint point) {
        mapView.setMapCenter(point);
    }
}
