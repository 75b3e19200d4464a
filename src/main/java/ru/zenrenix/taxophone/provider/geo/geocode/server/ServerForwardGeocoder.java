/*
 * Sends an address search to the taxi service's server through ApiClient and turns the JSON answer
 * into DetailedAddress objects. parse is shared with ServerReverseGeocoder, so both searches read
 * one answer format. That format is a code of 0 and a data.addresses array, each address with a
 * kind, coordinates, a source and address texts.
 */
package ru.zenrenix.taxophone.provider.geo.geocode.server;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import retrofit2.Response;

import ru.zenrenix.taxophone.api.zenrenix.ApiClient;
import ru.zenrenix.taxophone.provider.address.Address;
import ru.zenrenix.taxophone.provider.address.DetailedAddress;
import ru.zenrenix.taxophone.provider.address.Coordinates;
import ru.zenrenix.taxophone.provider.geocode.GeocodeManager;
import ru.zenrenix.taxophone.provider.logging.ErrorReporter;

/**
 * Address search through the taxi service's server, which looks in Google (useGoogle) or in its
 * own address base (useOwnDb); strictHouse keeps only houses with exactly that number. A failed
 * request gives an empty list.
 */
public class ServerForwardGeocoder {

    public static ArrayList<Address> geocode(String street, String house, String city, String maxCount,
                                             boolean useGoogle, boolean useOwnDb, boolean strictHouse) {
        return parse(ApiClient.getInstance().searchAddresses(street, house, city, maxCount, useGoogle, useOwnDb, strictHouse));
    }

    /**
     * The "addresses" of a server answer. As the Yandex parser does, each address gets the house
     * number in the district slot and the city in the house-number slot, which is where the
     * address texts read them.
     */
    static ArrayList<Address> parse(Response<JsonObject> response) {
        ArrayList<Address> result = new ArrayList<>();
        // A transport failure, an HTTP error or an empty body is logged here. A well-formed answer
        // with a nonzero code returns an empty list below without logging.
        if (response == null || !response.isSuccessful() || response.body() == null) {
            ErrorReporter.getInstance().reportError(ServerForwardGeocoder.class, "server geocoder", "response null");
            return result;
        }
        JsonObject body = response.body();
        // has is checked before get, so a missing code or missing data gives an empty list rather
        // than an exception.
        if (!body.has("code") || body.get("code").getAsInt() != 0 || !body.has("data")) {
            return result;
        }

        // Every address needs numeric lat and lon; if either is missing, get returns null and the
        // whole parse throws.
        for (JsonElement element : body.getAsJsonObject("data").getAsJsonArray("addresses")) {
            JsonObject item = element.getAsJsonObject();
            String kind = text(item, "kind");
            Address.AddressKind addressKind = "house".equals(kind) ? Address.AddressKind.HOUSE
                    : "point".equals(kind) ? Address.AddressKind.POINT : Address.AddressKind.STREET;
            Coordinates point = new Coordinates(item.get("lat").getAsDouble(), item.get("lon").getAsDouble());
            // Any source other than exactly "GOOGLE", a missing one included, counts as the
            // service's own base.
            GeocodeManager.GeocoderType source = "GOOGLE".equals(text(item, "source"))
                    ? GeocodeManager.GeocoderType.GOOGLE : GeocodeManager.GeocoderType.TAXI_MASTER;

            // only a point is known by its name
            String placeName = addressKind == Address.AddressKind.POINT ? text(item, "name") : null;

            // The city goes both into the third slot (see above) and again after the region.
            // placeName stays null for houses and streets.
            result.add(new DetailedAddress(text(item, "street"), text(item, "house"), text(item, "city"),
                    placeName, text(item, "region"), text(item, "city"), false,
                    point, addressKind, source));
        }
        return result;
    }

    /** The value, or null when it is missing or empty. */
    private static String text(JsonObject item, String key) {
        // A JSON null and an empty string both become null, so missing and blank fields look the
        // same to the constructor.
        JsonElement value = item.get(key);
        if (value == null || value.isJsonNull() || TextUtils.isEmpty(value.getAsString())) return null;
        return value.getAsString();
    }
}
