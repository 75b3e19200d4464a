/*
 * Reverse-geocodes a point through the 2GIS API singleton and passes the raw answer to
 * DoubleGisForwardGeocoder.parse, so reverse results come out as the same Address list that
 * forward search builds.
 */
package ru.zenrenix.taxophone.provider.geo.geocode.doublegis;

import java.util.ArrayList;

import ru.zenrenix.taxophone.api.doublegis.DoubleGisApi;
import ru.zenrenix.taxophone.provider.address.Address;

/**
 * The 2GIS objects of the given types within radius metres of a point ("lon,lat").
 */
public class DoubleGisReverseGeocoder {

    public static ArrayList<Address> reverseGeocode(String point, double radius, String fields, String types,
                                                    String pageSize, String apiKey) {
        return DoubleGisForwardGeocoder.parse(
                DoubleGisApi.getInstance().reverseGeocode(point, radius, fields, types, pageSize, apiKey));
    }
}
