/*
 * Turns a text query into addresses. requestSearch asks the Yandex API for the query within a
 * region using the given key, and the shared parser converts the body into Address objects.
 */
package ru.zenrenix.taxophone.provider.yandex.geocoder;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import retrofit2.Response;

import ru.zenrenix.taxophone.api.yandex.YandexApi;
import ru.zenrenix.taxophone.provider.address.Address;
import ru.zenrenix.taxophone.provider.logging.ErrorReporter;

public class ForwardGeocoder {

    private static YandexResponseParser parser = new YandexResponseParser();

    public static ArrayList<Address> geocode(String query, String region, String apiKey) {
        JsonElement jsonObject = requestSearch(query, region, apiKey);
        return parser.parseSearchResults(jsonObject);
    }

    private static JsonElement requestSearch(String query, String region, String apiKey) {
        Response<JsonObject> response = YandexApi.getInstance().geocodeByAddress(query, region, apiKey);
        // A null response, an empty body or an HTTP error is reported and yields null. The parser
        // turns that into an empty list, so geocode returns empty rather than throwing.
        if (response != null && response.body() != null && response.isSuccessful()) {
            return response.body();
        } else {
            ErrorReporter.getInstance().reportError(ForwardGeocoder.class, "yandex api", "response null");
            return null;
        }
    }
}
