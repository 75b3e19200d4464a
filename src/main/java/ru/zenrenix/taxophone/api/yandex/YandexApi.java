/*
 * Wraps the Yandex geocoder reached under "yandex/1.x/" on the app's server, with one Service
 * method serving both the address and the coordinate lookup. Calls run on the caller's thread and
 * give null on a network failure.
 */
package ru.zenrenix.taxophone.api.yandex;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;
import ru.zenrenix.taxophone.api.ApiHosts;

/**
 * The Yandex geocoder 1.x (JSON format): text search and lookup by "lon,lat".
 */
public class YandexApi {
    private static YandexApi instance;

    interface Service {
        /**
         * "./" resolves to the base path itself, so the request goes to
         * ".../yandex/1.x/?format=json" with the other parameters appended.
         */
        @GET("./?format=json")
        Call<JsonObject> geocode(@Query("geocode") String geocode, @Query("region") String region,
                                 @Query("apikey") String apiKey);
    }

    public static synchronized YandexApi getInstance() {
        if (instance == null) {
            instance = new YandexApi();
        }
        return instance;
    }

    private Service service() {
        return ApiHosts.create("yandex/1.x/", Service.class);
    }

    public Response<JsonObject> geocodeByAddress(String text, String region, String apiKey) {
        return ApiHosts.execute(service().geocode(text, region, apiKey));
    }

    public Response<JsonObject> geocodeByCoordinates(String lonLat) {
        // Retrofit drops the null region and key from the query, so only geocode and format are
        // sent.
        return ApiHosts.execute(service().geocode(lonLat, null, null));
    }
}
