/*
 * Adds a map position to Described with the same scheme. Each latitude and longitude name pair,
 * and the circle of hasLocation, hasCoordinates and isValid, call round to one another. An
 * implementer must therefore override one latitude, one longitude and one of the three checks.
 */
package ru.zenrenix.taxophone.common;

/**
 * Something with a place on the map. As in Described, overriding one name of each member
 * serves its synonyms.
 */
public interface Located extends Described {
    default double getLat() {
        return getLatitude();
    }

    default double getLatitude() {
        return getLat();
    }

    default double getLon() {
        return getLongitude();
    }

    default double getLongitude() {
        return getLon();
    }

    default boolean hasLocation() {
        return hasCoordinates();
    }

    default boolean hasCoordinates() {
        return isValid();
    }

    default boolean isValid() {
        return hasLocation();
    }
}
