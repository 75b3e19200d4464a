/*
 * Asks the server whether a route between two points works, in the direction given by isAtoB, and
 * reads its ok flag.
 */
package ru.zenrenix.taxophone.provider.taximeter.remote.calc;

import com.google.gson.JsonObject;

import ru.zenrenix.taxophone.api.zenrenix.ApiClient;
import ru.zenrenix.taxophone.provider.order.api.OrderApi;

/**
 * Checks a route with the server.
 */
public class RouteCalculator {
    /** Blocking; false also when the server was not reached. */
    public static boolean checkRoute(double lat1, double lon1, double lat2, double lon2, boolean isAtoB) {
        JsonObject data = OrderApi.dataOf(ApiClient.getInstance().checkRoute(lat1, lon1, lat2, lon2, isAtoB));
        // Null data counts as a failed check.
        return data != null && data.get("ok").getAsBoolean();
    }
}
