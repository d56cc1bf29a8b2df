// Stand-in in stubs/ for the AMap SDK class PoiOverlay: an ItemizedOverlay over a list of
// PoiItems whose tap shows a popup view on the map at the item.
package com.amap.mapapi.map;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.mapapi.core.PoiItem;

import java.util.List;

public class PoiOverlay extends ItemizedOverlay<PoiItem> {
    private final List<PoiItem> poiItems;
    private MapView mapView;

    public PoiOverlay(Drawable marker, List<PoiItem> items) {
        super(boundCenterBottom(marker));
        this.poiItems = items;
        populate();
    }

    @Override
    protected PoiItem createItem(int i) {
        return poiItems.get(i);
    }

    @Override
    public int size() {
        return poiItems.size();
    }

    // No background by default.
    protected Drawable getPopupBackground() {
        return null;
    }

    // By default the popup is a plain text of the item's snippet.
    protected View getPopupView(PoiItem item) {
        TextView view = new TextView(mapView.getContext());
        view.setText(item.getSnippet());
        return view;
    }

    // By default the popup's bottom centre sits on top of the marker.
    protected MapView.LayoutParams getLayoutParam(int index) {
        return new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, getItem(index).getPoint(), 0,
                -defaultMarker.getIntrinsicHeight(), 81);
    }

    // The marker drawn for an item; the default marker unless overridden.
    protected Drawable getPopupMarker(PoiItem item) {
        return defaultMarker;
    }

    @Override
    Drawable markerOf(PoiItem item) {
        return getPopupMarker(item);
    }

    @Override
    protected boolean onTap(int index) {
        return showPopupWindow(index);
    }

    public void addToMap(MapView mapView) {
        this.mapView = mapView;
        mapView.getOverlays().add(this);
    }

    // Replaces this overlay's previous popup with the one of item index; the map drops the popups
    // of overlays no longer on it. Needs addToMap first; without a map it shows nothing and
    // returns false.
    public boolean showPopupWindow(int index) {
        if (mapView == null) {
            return false;
        }
        View view = getPopupView(getItem(index));
        Drawable background = getPopupBackground();
        if (background != null) {
            view.setBackground(background);
        }
        mapView.showPopup(this, view, getLayoutParam(index));
        return true;
    }
}
