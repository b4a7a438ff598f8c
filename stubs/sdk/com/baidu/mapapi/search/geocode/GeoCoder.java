/*
 * Stand-in for the Baidu map SDK's GeoCoder (no geocoding service here). The app only ever
 * destroys one (its field is never assigned), so it has no searches to make.
 */
package com.baidu.mapapi.search.geocode;

public class GeoCoder {

    private GeoCoder() {
    }

    public void destroy() {
    }
}
