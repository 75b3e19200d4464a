/*
 * Posts device data and the push token to the "push/" endpoints of the app's server; neither call
 * carries an Authorization header. Both run on the caller's thread and return null when the server
 * cannot be reached.
 */
package ru.zenrenix.taxophone.api.push;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;
import ru.zenrenix.taxophone.api.ApiHosts;

/**
 * The push API: links the device's push token to the signed-in client.
 */
public class PushApi {
    private static PushApi instance;

    interface Service {
        @POST("register_device")
        Call<JsonObject> registerDevice(@Body JsonObject body);

        @POST("token")
        Call<JsonObject> sendPushToken(@Body JsonObject body);
    }

    public static synchronized PushApi getInstance() {
        if (instance == null) {
            instance = new PushApi();
        }
        return instance;
    }

    private Service service() {
        return ApiHosts.create("push/", Service.class);
    }

    public Response<JsonObject> registerDevice(JsonObject device) {
        return ApiHosts.execute(service().registerDevice(device));
    }

    public Response<JsonObject> sendPushToken(String pushToken) {
        // The body is {"push_token": pushToken}, whereas registerDevice posts the caller's object
        // unchanged.
        return ApiHosts.execute(service().sendPushToken(ApiHosts.json("push_token", pushToken)));
    }
}
