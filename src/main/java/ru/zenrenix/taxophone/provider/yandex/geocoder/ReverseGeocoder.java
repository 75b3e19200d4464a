/*
 * Turns a point into addresses by asking the Yandex API about the coordinates and handing the body
 * to the shared parser, which keeps only the first hit.
 */
package ru.zenrenix.taxophone.provider.yandex.geocoder;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import retrofit2.Response;

import ru.zenrenix.taxophone.api.yandex.YandexApi;
import ru.zenrenix.taxophone.provider.address.Address;
import ru.zenrenix.taxophone.provider.address.Coordinates;
import ru.zenrenix.taxophone.provider.logging.ErrorReporter;

public class ReverseGeocoder {

    private static YandexResponseParser parser = new YandexResponseParser();

    public static ArrayList<Address> reverseGeocode(Coordinates point) {
        JsonElement jsonObject = requestReverse(point);
        return parser.parseReverseResults(jsonObject);
    }

    private static JsonElement requestReverse(Coordinates latlng) {
        // The coordinates go out as "longitude,latitude": latitude 55.7 and longitude 37.6 give
        // "37.6,55.7". The point must be non-null.
        Response<JsonObject> response = YandexApi.getInstance().geocodeByCoordinates(latlng.getLongitude() + "," + latlng.getLatitude());
        // Failures are reported and give null, so reverseGeocode returns an empty list.
        if (response != null && response.body() != null && response.isSuccessful()) {
            return response.body();
        } else {
            ErrorReporter.getInstance().reportError(ReverseGeocoder.class, "yandex api", "response null");
            return null;
        }
    }
}
