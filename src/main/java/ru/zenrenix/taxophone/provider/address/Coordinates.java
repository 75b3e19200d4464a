/*
 * Holds a latitude and longitude fixed at construction, since there are no setters. Converts to
 * osmdroid's GeoPoint for the map, and can wrap a MapPoint directly.
 */
package ru.zenrenix.taxophone.provider.address;

import org.osmdroid.util.GeoPoint;

import ru.zenrenix.taxophone.view.view.mapmodel.MapPoint;

/**
 * A latitude and longitude pair. The no-argument constructor leaves both at 0.0.
 */
public class Coordinates {

    private double latitude;
    private double longitude;

    public Coordinates() {

    }

    /**
     * Latitude comes first here, the reverse of the longitude-first order in Yandex pos strings.
     */
    public Coordinates(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public Coordinates(MapPoint mapPoint) {
        this.latitude = mapPoint.getLatitude();
        this.longitude = mapPoint.getLongitude();
    }


    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public GeoPoint toGeoPoint() {
        // GeoPoint also takes latitude first, so the values pass across in the same order.
        return new GeoPoint(getLatitude(), getLongitude());
    }
}
