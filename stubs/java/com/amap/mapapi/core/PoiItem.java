// Stand-in in stubs/ for the AMap SDK class PoiItem: an OverlayItem for a place of interest,
// tagged with an id.
package com.amap.mapapi.core;

public class PoiItem extends OverlayItem {
    // Kept as given; nothing reads it here.
    private final String poiId;

    public PoiItem(String poiId, GeoPoint point, String title, String snippet) {
        super(point, title, snippet);
        this.poiId = poiId;
    }
}
