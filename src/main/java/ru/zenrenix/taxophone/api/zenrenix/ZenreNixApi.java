/*
 * Sign-in calls of the taxi API. They go to the same "api/" base as ApiClient but through a
 * separate interface, so ApiHosts caches them apart. The replies imply an order of calls:
 * requestCode first, then, unless it answers 0, verifyCode to send an SMS, then register with the
 * received code to obtain data.auth_token. login is a separate path that sends a password and a
 * client id instead of a code.
 */
package ru.zenrenix.taxophone.api.zenrenix;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import ru.zenrenix.taxophone.api.ApiHosts;

/**
 * Sign-in calls of the taxi service API. Each returns the server's {code, data} reply, or null
 * when the server could not be reached.
 */
public class ZenreNixApi {
    private static ZenreNixApi instance;

    interface Service {
        /**
         * The only sign-in call that sends the Authorization header; the other three identify the
         * client by the body alone.
         */
        @POST("request_code")
        Call<JsonObject> requestCode(@Header("Authorization") String auth, @Body JsonObject body);

        @POST("verify_code")
        Call<JsonObject> verifyCode(@Body JsonObject body);

        @POST("register")
        Call<JsonObject> register(@Body JsonObject body);

        @POST("login")
        Call<JsonObject> login(@Body JsonObject body);
    }

    public static synchronized ZenreNixApi getInstance() {
        if (instance == null) {
            instance = new ZenreNixApi();
        }
        return instance;
    }

    private Service service() {
        return ApiHosts.create("api/", Service.class);
    }

    /** Code 0 when the saved session is still alive. */
    public Response<JsonObject> requestCode(String sessionToken, String taxoUuid, String phone) {
        // The body is {"taxo_uuid": …, "phone": …}, and with no saved token the header is left
        // out.
        return ApiHosts.execute(service().requestCode(ApiHosts.bearer(sessionToken),
                ApiHosts.json("taxo_uuid", taxoUuid, "phone", phone)));
    }

    /** Sends a new SMS code to the phone. */
    public Response<JsonObject> verifyCode(String name, String phone) {
        return ApiHosts.execute(service().verifyCode(ApiHosts.json("name", name, "phone", phone)));
    }

    /** Checks the SMS code: data.auth_token, or 101 wrong code, 102 no live code, 103 too many attempts. */
    public Response<JsonObject> register(String taxoUuid, String phone, String code) {
        return ApiHosts.execute(service().register(ApiHosts.json("taxo_uuid", taxoUuid, "phone", phone, "code", code)));
    }

    public Response<JsonObject> login(String taxoUuid, String phone, String password, String clientId) {
        return ApiHosts.execute(service().login(ApiHosts.json("taxo_uuid", taxoUuid, "phone", phone,
                "password", password, "client_id", clientId)));
    }
}
