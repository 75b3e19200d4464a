/*
 * Fetches the service status through the shared API client and returns the status text from its
 * data.
 */
package ru.zenrenix.taxophone.provider.taximeter.remote.api;

import com.google.gson.JsonObject;

import ru.zenrenix.taxophone.api.zenrenix.ApiClient;
import ru.zenrenix.taxophone.provider.order.api.OrderApi;

/**
 * The service's own status.
 */
public class ServerStatusApi {
    /** Blocking; the status text, or null when the server was not reached. */
    public static String loadStatus() {
        // Takes no session token, unlike the order calls.
        JsonObject data = OrderApi.dataOf(ApiClient.getInstance().getStatus());
        return data == null ? null : data.get("status").getAsString();
    }
}
