/*
 * Stand-in for the Baidu map SDK's MapView (the map engine is not here): a plain grey panel that
 * holds its BaiduMap and shows, after each change of the map, every marker as its icon and the info
 * window shown, placed around the map's centre (the centre set, else the middle of the markers) at
 * its zoom; no map tiles. A tap on a marker's icon reaches the map's marker listener, a tap on the
 * panel its map listener.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {

    private static final int ICON_SIZE = 48;

    private final BaiduMap map = new BaiduMap();

    public MapView(Context context) {
        super(context);
        init();
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        map.view = this;
        setBackgroundColor(0xFFE0E0E0);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                map.mapTapped(centre());
            }
        });
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /** The map is done with: its overlays and info window go. */
    public void onDestroy() {
        map.clear();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        post(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    /** Shows the map's markers and info window again. */
    void refresh() {
        removeAllViews();
        for (Overlay overlay : map.overlays()) {
            if (overlay instanceof Marker) {
                final Marker marker = (Marker) overlay;
                ImageView icon = new ImageView(getContext());
                if (marker.icon != null) {
                    icon.setImageResource(marker.icon.resourceId);
                }
                icon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        map.markerTapped(marker);
                    }
                });
                addAt(icon, marker.getPosition(), ICON_SIZE, ICON_SIZE, 0);
            }
        }
        InfoWindow window = map.infoWindow();
        if (window != null) {
            if (window.view.getParent() != null) {
                ((FrameLayout) window.view.getParent()).removeView(window.view);
            }
            // Above the marker's icon, yOffset (negative: up) further.
            addAt(window.view, window.position, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    ICON_SIZE * 2 - window.yOffset);
        }
    }

    /** Adds the child with its bottom centre at the position, raised by above pixels. */
    private void addAt(View child, LatLng position, int width, int height, int above) {
        int[] xy = toScreen(position);
        LayoutParams params = new LayoutParams(width, height);
        params.leftMargin = Math.max(0, xy[0] - (width > 0 ? width / 2 : 0));
        params.topMargin = Math.max(0, xy[1] - (height > 0 ? height : 0) - above);
        addView(child, params);
    }

    /** Pixels of the position on this view: 256 * 2^zoom pixels for 360 degrees, centre in the middle. */
    private int[] toScreen(LatLng position) {
        LatLng centre = centre();
        double scale = 256 * Math.pow(2, map.mapStatus().zoom) / 360;
        int x = (int) Math.round(getWidth() / 2 + (position.longitude - centre.longitude) * scale);
        int y = (int) Math.round(getHeight() / 2 - (position.latitude - centre.latitude) * scale);
        return new int[] {x, y};
    }

    private LatLng centre() {
        if (map.mapStatus().target != null) {
            return map.mapStatus().target;
        }
        double latitude = 0;
        double longitude = 0;
        int markers = 0;
        for (Overlay overlay : map.overlays()) {
            if (overlay instanceof Marker) {
                latitude += ((Marker) overlay).getPosition().latitude;
                longitude += ((Marker) overlay).getPosition().longitude;
                markers++;
            }
        }
        return markers == 0 ? new LatLng(39.9042, 116.4074) : new LatLng(latitude / markers, longitude / markers);
    }
}
