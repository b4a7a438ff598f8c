/*
 * Stand-in for Baidu location's BDLocation: one position fix handed out by the stand-in
 * LocationClient (latitude, longitude and, when an address was asked for, the city).
 */
package com.baidu.location;

public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final String city;

    BDLocation(double latitude, double longitude, String city) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** null unless the client's option asked for the address. */
    public String getCity() {
        return city;
    }
}
