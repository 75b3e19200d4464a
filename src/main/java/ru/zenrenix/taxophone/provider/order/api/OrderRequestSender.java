/*
 * Asks the server what an order would cost, before the order is placed. The request is serialised
 * with a fresh Gson and posted with the current session token, and the sum is read back from the
 * answer's data.
 */
package ru.zenrenix.taxophone.provider.order.api;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import ru.zenrenix.taxophone.api.zenrenix.ApiClient;
import ru.zenrenix.taxophone.provider.auth.AuthManager;
import ru.zenrenix.taxophone.provider.order.request.OrderRequest;

/**
 * Asks the server what an order would cost.
 */
public class OrderRequestSender {
    /** Blocking; the cost, or null when the server gave none. */
    public static Double send(OrderRequest request) {
        JsonObject data = OrderApi.dataOf(ApiClient.getInstance().calcOrderCost(
                AuthManager.getInstance().getSessionToken(), new Gson().toJsonTree(request).getAsJsonObject()));
        // Both a missing data object and data without "sum" give null, so null means no cost and
        // is not zero.
        return data == null || !data.has("sum") ? null : data.get("sum").getAsDouble();
    }
}
