/*
 * Wraps the 2GIS geocode endpoint, reached under "2gis/3.0/" on the app's server base URL. Both
 * methods hit the same items/geocode resource and differ only in the query parameters they send.
 * Calls run on the caller's thread and return null when the server cannot be reached.
 */
package ru.zenrenix.taxophone.api.doublegis;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;
import ru.zenrenix.taxophone.api.ApiHosts;

/**
 * The 2GIS catalogue 3.0 geocoder (items/geocode): text search, and lookup around a "lon,lat" point.
 */
public class DoubleGisApi {
    private static DoubleGisApi instance;

    interface Service {
        @GET("items/geocode")
        Call<JsonObject> geocode(@Query("q") String q, @Query("region_id") String regionId,
                                 @Query("fields") String fields, @Query("page_size") String pageSize,
                                 @Query("key") String key);

        /**
         * The point goes as one longitude-first string, e.g. "37.6,55.7". Retrofit leaves any null
         * query value out of the URL, so null arguments are simply not sent.
         */
        @GET("items/geocode")
        Call<JsonObject> reverseGeocode(@Query("point") String point, @Query("radius") double radius,
                                        @Query("fields") String fields, @Query("type") String type,
                                        @Query("page_size") String pageSize, @Query("key") String key);
    }

    public static synchronized DoubleGisApi getInstance() {
        if (instance == null) {
            instance = new DoubleGisApi();
        }
        return instance;
    }

    /**
     * Fetched anew on every call so that a changed server URL is picked up.
     */
    private Service service() {
        return ApiHosts.create("2gis/3.0/", Service.class);
    }

    public Response<JsonObject> geocode(String q, String regionId, String fields, String pageSize, String key) {
        return ApiHosts.execute(service().geocode(q, regionId, fields, pageSize, key));
    }

    public Response<JsonObject> reverseGeocode(String point, double radius, String fields, String type,
                                               String pageSize, String key) {
        return ApiHosts.execute(service().reverseGeocode(point, radius, fields, type, pageSize, key));
    }
}
