/*
 * A mutable latitude–longitude pair that MapEngine and its engines pass around. A new point is at
 * 0, 0, which OsmMapEngine.moveCameraTo treats as no move.
 */
package ru.zenrenix.taxophone.view.view.mapmodel;

import com.google.android.gms.maps.model.LatLng;

import ru.zenrenix.taxophone.common.Located;

/**
 * A point on the map, independent of the map engine.
 */
public class MapPoint {

    private double latitude;
    private double longitude;

    public MapPoint() {
    }

    /** An order address, an order's departure address, a crew: anything with a place. */
    public MapPoint(Located located) {
        this.latitude = located.getLatitude();
        this.longitude = located.getLongitude();
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * For code that uses the Google Maps model classes.
     */
    public LatLng toLatLng() {
        return new LatLng(latitude, longitude);
    }
}
