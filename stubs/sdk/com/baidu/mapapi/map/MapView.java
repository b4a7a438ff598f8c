/*
 * Stand-in for the Baidu map SDK's MapView (the map engine is not here): a plain View that holds
 * its BaiduMap. It draws no map tiles.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

    private final BaiduMap map = new BaiduMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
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
}
