/*
 * Finds bundled addresses near a point by a linear scan. Each cached entry's distance from the
 * point, computed by GeocodeFilters.distanceBetween, is compared with the radius. Entries within
 * it are converted in the order of the base, not sorted by distance.
 */
package ru.zenrenix.taxophone.provider.geo.geocode.local;

import android.content.Context;

import com.google.gson.JsonObject;

import java.util.ArrayList;

import ru.zenrenix.taxophone.provider.address.Address;
import ru.zenrenix.taxophone.provider.address.Coordinates;
import ru.zenrenix.taxophone.provider.geocode.GeocodeFilters;

/**
 * The entries of the address base shipped with the app that lie within radiusMeters of a point.
 */
public class LocalReverseGeocoder {

    public static ArrayList<Address> reverseGeocode(Coordinates point, double radiusMeters, Context context) {
        ArrayList<Address> result = new ArrayList<>();
        for (JsonObject entry : LocalAddressBase.getEntries(context)) {
            double distance = GeocodeFilters.distanceBetween(point.getLatitude(), point.getLongitude(),
                    entry.get("lat").getAsDouble(), entry.get("lon").getAsDouble());
            // The bound is inclusive: with a radius of 0, only entries exactly at the point are
            // kept.
            if (distance <= radiusMeters) result.add(LocalAddressBase.toAddress(entry));
        }
        return result;
    }
}
