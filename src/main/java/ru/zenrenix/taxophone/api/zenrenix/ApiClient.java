/*
 * Exposes each endpoint of the taxi service API under "api/" as a blocking method. Every public
 * method builds its call on a freshly fetched service, so a changed server URL applies at once,
 * and passes it to ApiHosts.execute. A token becomes a Bearer header through auth, and an empty or
 * null token sends no header. The outcome sits in the reply's code field, so callers must check
 * both for a null reply and for the code.
 */
package ru.zenrenix.taxophone.api.zenrenix;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import ru.zenrenix.taxophone.api.ApiHosts;

/**
 * The taxi service API: reference data, crews, orders, the client's account and the server
 * geocoder. Each call returns the {code, message, data} reply, or null when the server could not
 * be reached; a session token goes as the Authorization header.
 */
public class ApiClient {
    /**
     * The header name shared by every authorised endpoint in Service.
     */
    private static final String AUTH = "Authorization";
    private static ApiClient instance;

    /**
     * The paths are relative to base + "api/", so "orders/{id}/cancel" with id 42 becomes
     * ".../api/orders/42/cancel".
     */
    interface Service {
        /**
         * A null companyId leaves company_id out of the query.
         */
        @GET("config")
        Call<JsonObject> getConfig(@Query("company_id") Long companyId);

        @GET("cities")
        Call<JsonObject> getCities();

        @GET("taxi_company")
        Call<JsonObject> getTaxiCompany(@Query("name") String name);

        @GET("crew_groups")
        Call<JsonObject> getCrewGroups(@Header(AUTH) String auth, @Query("company_id") long companyId);

        @GET("crews")
        Call<JsonObject> getCrewsInfo(@Header(AUTH) String auth);

        @POST("crews/for_order")
        Call<JsonObject> getCrewsInfoForOrder(@Header(AUTH) String auth, @Body JsonObject request);

        @GET("car_photo")
        Call<JsonObject> getCarPhoto(@Header(AUTH) String auth, @Query("crew_id") String crewId,
                                     @Query("width") int width, @Query("height") int height);

        @POST("client_options")
        Call<JsonObject> updateClientOptions(@Header(AUTH) String auth, @Body JsonObject body);

        @POST("orders")
        Call<JsonObject> createOrder(@Header(AUTH) String auth, @Body JsonObject order);

        @GET("orders/current")
        Call<JsonObject> getCurrentOrder(@Header(AUTH) String auth);

        /**
         * The id is a String, so either the numeric id as text or the order code fits; Retrofit
         * URL-encodes it as one path segment.
         */
        @GET("orders/{id}")
        Call<JsonObject> getOrder(@Header(AUTH) String auth, @Path("id") String idOrCode);

        /**
         * Only the numeric id is accepted here, unlike getOrder.
         */
        @POST("orders/{id}/cancel")
        Call<JsonObject> cancelOrder(@Header(AUTH) String auth, @Path("id") long orderId);

        @POST("orders/cost")
        Call<JsonObject> calcOrderCost(@Header(AUTH) String auth, @Body JsonObject orderRequest);

        /**
         * Sent without an Authorization header, like getCities, getStatus and the geocoder calls,
         * so these can be called without a token.
         */
        @GET("time")
        Call<JsonObject> getTime();

        @GET("balance")
        Call<JsonObject> getBalance(@Header(AUTH) String auth);

        @GET("profile")
        Call<JsonObject> getProfile(@Header(AUTH) String auth);

        @POST("referral_code")
        Call<JsonObject> applyReferralCode(@Header(AUTH) String auth, @Body JsonObject body);

        @GET("news")
        Call<JsonObject> getNews(@Header(AUTH) String auth, @Query("key") String key);

        @POST("news/read")
        Call<JsonObject> markNewsRead(@Header(AUTH) String auth, @Body JsonObject body);

        /**
         * The booleans go as "true" or "false", limit is already text, and a null street, house or
         * city is dropped from the query.
         */
        @GET("geocode/search")
        Call<JsonObject> searchAddresses(@Query("street") String street, @Query("house") String house,
                                         @Query("city") String city, @Query("limit") String limit,
                                         @Query("google") boolean google, @Query("own_db") boolean ownDb,
                                         @Query("strict") boolean strict);

        /**
         * Latitude comes first and as a separate number, unlike the "lon,lat" string the 2GIS
         * wrapper takes.
         */
        @GET("geocode/nearby")
        Call<JsonObject> findNearestAddresses(@Query("lat") double lat, @Query("lon") double lon,
                                              @Query("radius") double radius, @Query("google") boolean google,
                                              @Query("own_db") boolean ownDb);

        @POST("orders/{id}/send")
        Call<JsonObject> sendOrder(@Header(AUTH) String auth, @Path("id") String orderId);

        /**
         * Both parameters are nullable, and with null neither appears in the query. If the server
         * holds the reply longer than the shared client's 60-second read timeout, the call ends in
         * an IOException and so in a null reply.
         */
        @GET("orders")
        Call<JsonObject> getOrders(@Header(AUTH) String auth, @Query("known") Integer known,
                                   @Query("wait_ms") Long waitMs);

        @GET("orders/{id}/cost")
        Call<JsonObject> getOrderCost(@Header(AUTH) String auth, @Path("id") String idOrCode);

        /**
         * The start point comes first, then the end point, each latitude first.
         */
        @GET("route")
        Call<JsonObject> checkRoute(@Query("lat1") double lat1, @Query("lon1") double lon1,
                                    @Query("lat2") double lat2, @Query("lon2") double lon2,
                                    @Query("a_to_b") boolean aToB);

        @GET("status")
        Call<JsonObject> getStatus();
    }

    /**
     * Created lazily under the class lock; the object holds no state, so one instance serves all
     * threads.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    private Service service() {
        return ApiHosts.create("api/", Service.class);
    }

    /**
     * An empty or null token gives null, which Retrofit turns into a missing header.
     */
    private static String auth(String token) {
        return ApiHosts.bearer(token);
    }

    /**
     * Null means the request failed at the network level; an HTTP error status still returns a
     * Response, whose body is then null.
     */
    private static Response<JsonObject> run(Call<JsonObject> call) {
        return ApiHosts.execute(call);
    }

    /** The service's settings, with those of the company when one is given. */
    public Response<JsonObject> getConfig(Long companyId) {
        return run(service().getConfig(companyId));
    }

    public Response<JsonObject> getCities() {
        return run(service().getCities());
    }

    /** companyName is the company's code. */
    public Response<JsonObject> getTaxiCompany(String companyName) {
        return run(service().getTaxiCompany(companyName));
    }

    /**
     * companyId is a primitive, so company_id is always sent.
     */
    public Response<JsonObject> getCrewGroups(String sessionToken, long companyId) {
        return run(service().getCrewGroups(auth(sessionToken), companyId));
    }

    public Response<JsonObject> getCrewsInfo(String sessionToken) {
        return run(service().getCrewsInfo(auth(sessionToken)));
    }

    /**
     * crewRequest is posted as given; this method adds only the header.
     */
    public Response<JsonObject> getCrewsInfoForOrder(String sessionToken, JsonObject crewRequest) {
        return run(service().getCrewsInfoForOrder(auth(sessionToken), crewRequest));
    }

    public Response<JsonObject> getCarPhoto(String sessionToken, String crewId, int width, int height) {
        return run(service().getCarPhoto(auth(sessionToken), crewId, width, height));
    }

    public Response<JsonObject> updateClientOptions(String token, JsonObject body) {
        return run(service().updateClientOptions(auth(token), body));
    }

    /** Code 1 bad data, 2 all fitting crews busy, 3 no fitting crews. */
    public Response<JsonObject> createOrder(String sessionToken, JsonObject order) {
        return run(service().createOrder(auth(sessionToken), order));
    }

    /** Code 5 when there is no current order; every read is a poll that may move the order on. */
    public Response<JsonObject> getCurrentOrder(String sessionToken) {
        return run(service().getCurrentOrder(auth(sessionToken)));
    }

    /**
     * idOrCode becomes the last path segment as it stands, whether it is a numeric id or an order
     * code.
     */
    public Response<JsonObject> getOrder(String sessionToken, String idOrCode) {
        return run(service().getOrder(auth(sessionToken), idOrCode));
    }

    /** Code 8 when the order can no longer be cancelled. */
    public Response<JsonObject> cancelOrder(String sessionToken, long orderId) {
        return run(service().cancelOrder(auth(sessionToken), orderId));
    }

    public Response<JsonObject> calcOrderCost(String sessionToken, JsonObject orderRequest) {
        return run(service().calcOrderCost(auth(sessionToken), orderRequest));
    }

    public Response<JsonObject> getTime() {
        return run(service().getTime());
    }

    public Response<JsonObject> getBalance(String sessionToken) {
        return run(service().getBalance(auth(sessionToken)));
    }

    public Response<JsonObject> getProfile(String sessionToken) {
        return run(service().getProfile(auth(sessionToken)));
    }

    /** Code 6 unknown code, 9 own code, 10 a code was entered before. */
    public Response<JsonObject> applyReferralCode(String sessionToken, String code) {
        // The body is {"code": code}.
        return run(service().applyReferralCode(auth(sessionToken), ApiHosts.json("code", code)));
    }

    public Response<JsonObject> getNews(String sessionToken, String key) {
        return run(service().getNews(auth(sessionToken), key));
    }

    /** Marks one item read, or every item of the key when id is null. */
    public Response<JsonObject> markNewsRead(String sessionToken, String key, Long id) {
        // For id 7 the body is {"key": key, "id": 7}, with id as a JSON number, because json keeps
        // Number values numeric.
        return run(service().markNewsRead(auth(sessionToken), ApiHosts.json("key", key, "id", id)));
    }

    public Response<JsonObject> searchAddresses(String street, String house, String city, String limit,
                                                boolean google, boolean ownDb, boolean strict) {
        return run(service().searchAddresses(street, house, city, limit, google, ownDb, strict));
    }

    public Response<JsonObject> findNearestAddresses(double lat, double lon, double radius, boolean google,
                                                     boolean ownDb) {
        return run(service().findNearestAddresses(lat, lon, radius, google, ownDb));
    }

    /**
     * orderId is a String here, unlike the long that cancelOrder takes.
     */
    public Response<JsonObject> sendOrder(String sessionToken, String orderId) {
        return run(service().sendOrder(auth(sessionToken), orderId));
    }

    /** With known, the server answers when the order count differs or an order changes, else after waitMs. */
    public Response<JsonObject> getOrders(String sessionToken, Integer known, Long waitMs) {
        return run(service().getOrders(auth(sessionToken), known, waitMs));
    }

    /**
     * Prices an existing order named by id or code, while calcOrderCost posts a whole order
     * request.
     */
    public Response<JsonObject> getOrderCost(String sessionToken, String idOrCode) {
        return run(service().getOrderCost(auth(sessionToken), idOrCode));
    }

    public Response<JsonObject> checkRoute(double lat1, double lon1, double lat2, double lon2, boolean aToB) {
        return run(service().checkRoute(lat1, lon1, lat2, lon2, aToB));
    }

    public Response<JsonObject> getStatus() {
        return run(service().getStatus());
    }
}
