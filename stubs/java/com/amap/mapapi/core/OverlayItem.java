// Stand-in in stubs/ for the AMap SDK class OverlayItem: a point with a title and a snippet,
// shown as one marker by an ItemizedOverlay.
package com.amap.mapapi.core;

public class OverlayItem {
    private final GeoPoint point;
    private final String title;
    private final String snippet;

    public OverlayItem(GeoPoint point, String title, String snippet) {
        this.point = point;
        this.title = title;
        this.snippet = snippet;
    }

    public GeoPoint getPoint() {
        return point;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }
}
