// Stand-in in stubs/ for the AMap SDK class MapView: keeps a centre, a zoom level and a list of
// overlays, draws the overlays, hands touches and taps to them, and lays out child views added with
// MapView.LayoutParams at the pixel of their map point. A popup shown for an overlay goes when
// the overlay shows another or, once the overlay is off the list, when any popup is next shown.
// No map tiles are drawn.
package com.amap.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.amap.mapapi.core.GeoPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MapView extends ViewGroup {
    private final MapController controller = new MapController(this);
    private final Projection projection = new Projection(this);
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    // Each popup child and the overlay it was shown for.
    private final Map<View, Overlay> popups = new HashMap<View, Overlay>();
    private GeoPoint center = new GeoPoint(0, 0);
    private int zoom = 10;
    private final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    // Where the last touch went down.
    private float downX;
    private float downY;

    public MapView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public MapController getController() {
        return controller;
    }

    // The live list: adding or removing here changes what the map draws and asks.
    public List<Overlay> getOverlays() {
        return overlays;
    }

    public Projection getProjection() {
        return projection;
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    public int getZoomLevel() {
        return zoom;
    }

    // Called by MapController; children move with the centre, so layout is asked for too.
    void setMapCenter(GeoPoint point) {
        center = point;
        requestLayout();
        invalidate();
    }

    void setZoomLevel(int level) {
        zoom = level;
        requestLayout();
        invalidate();
    }

    // Called by PoiOverlay: adds view as the popup of owner, in place of owner's earlier popup and
    // of the popups of overlays no longer on this map.
    void showPopup(Overlay owner, View view, LayoutParams params) {
        for (Iterator<Map.Entry<View, Overlay>> it = popups.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<View, Overlay> popup = it.next();
            if (popup.getValue() == owner || !overlays.contains(popup.getValue())) {
                removeView(popup.getKey());
                it.remove();
            }
        }
        addView(view, params);
        popups.put(view, owner);
    }

    // Every overlay gets every touch; the map itself always takes the touch stream. A tap (down and
    // up at about the same place, before a long press) then goes to onTap, topmost overlay first,
    // until one answers true.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        List<Overlay> current = new ArrayList<Overlay>(overlays);
        for (Overlay overlay : current) {
            overlay.onTouchEvent(event, this);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                && Math.abs(event.getX() - downX) <= touchSlop
                && Math.abs(event.getY() - downY) <= touchSlop
                && event.getEventTime() - event.getDownTime()
                        < ViewConfiguration.getLongPressTimeout()) {
            GeoPoint point = projection.fromPixels((int) event.getX(), (int) event.getY());
            for (int i = current.size() - 1; i >= 0; i--) {
                if (current.get(i).onTap(point, this)) {
                    break;
                }
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
            overlay.draw(canvas, this, false);
        }
    }

    // The map fills what it is given; children take their own size.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int left = 0;
            int top = 0;
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params instanceof LayoutParams) {
                LayoutParams lp = (LayoutParams) params;
                // Anchor: the pixel of the point (top-left without one) plus the offset.
                Point p = lp.point != null ? projection.toPixels(lp.point, null) : new Point();
                int x = p.x + lp.x;
                int y = p.y + lp.y;
                switch (lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK) {
                    case Gravity.CENTER_HORIZONTAL:
                        left = x - w / 2;
                        break;
                    case Gravity.RIGHT:
                        left = x - w;
                        break;
                    default:
                        left = x;
                }
                switch (lp.alignment & Gravity.VERTICAL_GRAVITY_MASK) {
                    case Gravity.CENTER_VERTICAL:
                        top = y - h / 2;
                        break;
                    case Gravity.BOTTOM:
                        top = y - h;
                        break;
                    default:
                        top = y;
                }
            }
            child.layout(left, top, left + w, top + h);
        }
    }

    // Places a child at a map point: alignment is a Gravity value saying which part of the child
    // sits at the point's pixel moved by (x, y); 81 (BOTTOM|CENTER_HORIZONTAL) puts its bottom
    // centre there.
    public static class LayoutParams extends ViewGroup.LayoutParams {
        final GeoPoint point;
        final int x;
        final int y;
        final int alignment;

        public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
            super(width, height);
            this.point = point;
            this.x = x;
            this.y = y;
            this.alignment = alignment;
        }
    }
}
