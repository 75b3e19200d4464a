/*
 * Asks the taxi service's server for addresses near a point and reads the answer with
 * ServerForwardGeocoder.parse. So a failed request gives an empty list, and results carry the same
 * slots and source as forward search.
 */
package ru.zenrenix.taxophone.provider.geo.geocode.server;

import java.util.ArrayList;

import ru.zenrenix.taxophone.api.zenrenix.ApiClient;
import ru.zenrenix.taxophone.provider.address.Address;
import ru.zenrenix.taxophone.provider.address.Coordinates;

/**
 * The addresses within radiusMeters of a point, through the taxi service's server (Google or its
 * own address base, as in ServerForwardGeocoder).
 */
public class ServerReverseGeocoder {

    public static ArrayList<Address> reverseGeocode(Coordinates point, double radiusMeters, boolean useGoogle, boolean useOwnDb) {
        // Latitude goes before longitude in this call.
        return ServerForwardGeocoder.parse(ApiClient.getInstance().findNearestAddresses(
                point.getLatitude(), point.getLongitude(), radiusMeters, useGoogle, useOwnDb));
    }
}
