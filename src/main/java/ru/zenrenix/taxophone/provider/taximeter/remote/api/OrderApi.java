/*
 * Sends the trip meter's order requests to the API client with the current session token and turns
 * the JSON data into model objects with one shared Gson. Creating an order returns either the
 * order data or a draft that sendOrder then submits by id. loadOrders and pollOrders share
 * readOrders, which reads the order list and the server's change flag. A failed answer shows up as
 * null data, which each method passes on as null, false or a null list.
 */
package ru.zenrenix.taxophone.provider.taximeter.remote.api;

import android.support.v4.util.Pair;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;
import ru.zenrenix.taxophone.api.zenrenix.ApiClient;
import ru.zenrenix.taxophone.provider.auth.AuthManager;
import ru.zenrenix.taxophone.provider.order.request.OrderRequest;
import ru.zenrenix.taxophone.provider.taximeter.model.OrderData;
import ru.zenrenix.taxophone.provider.taximeter.model.OrderResult;

import static ru.zenrenix.taxophone.provider.order.api.OrderApi.codeOf;
import static ru.zenrenix.taxophone.provider.order.api.OrderApi.dataOf;

/**
 * The trip meter's order calls. Blocking; null (or false) when the server refused or was not
 * reached.
 */
public class OrderApi {
    private static final Gson GSON = new Gson();

    private static String token() {
        return AuthManager.getInstance().getSessionToken();
    }

    public static OrderData createOrder(OrderRequest request) {
        // Serialises the request as it is; null data from dataOf becomes a null result.
        JsonObject data = dataOf(ApiClient.getInstance().createOrder(token(), GSON.toJsonTree(request).getAsJsonObject()));
        return data == null ? null : GSON.fromJson(data, OrderData.class);
    }

    /** Creates the order as a draft, which sendOrder later hands to dispatch. */
    public static OrderResult createOrderWithComment(OrderRequest request, String comment) {
        // Sets the comment on the caller's request object, so that object keeps the comment after
        // this call.
        request.setComment(comment);
        JsonObject body = GSON.toJsonTree(request).getAsJsonObject();
        // Added to the JSON tree after serialising, so OrderRequest itself needs no draft field.
        body.addProperty("draft", true);
        JsonObject data = dataOf(ApiClient.getInstance().createOrder(token(), body));
        return data == null ? null : GSON.fromJson(data, OrderResult.class);
    }

    public static boolean sendOrder(Long orderId) {
        // Success only when the answer's code is 0; a null id is sent as the text "null".
        return codeOf(ApiClient.getInstance().sendOrder(token(), String.valueOf(orderId))) == 0;
    }

    public static List<OrderResult> loadOrders() {
        // A null count and wait ask for the list without waiting, and the change flag is dropped.
        return readOrders(ApiClient.getInstance().getOrders(token(), null, null)).first;
    }

    /**
     * Waits up to waitMs for a change against the knownCount orders the app has; gives the orders
     * and whether anything changed.
     */
    public static Pair<List<OrderResult>, Boolean> pollOrders(int knownCount, long waitMs) {
        return readOrders(ApiClient.getInstance().getOrders(token(), knownCount, waitMs));
    }

    private static Pair<List<OrderResult>, Boolean> readOrders(Response<JsonObject> response) {
        JsonObject data = dataOf(response);
        if (data == null) {
            // On failure the list is null and the change flag false, so a poll that could not
            // reach the server reads as unchanged.
            return new Pair<>(null, false);
        }
        // The TypeToken carries the generic list type, which Gson cannot get from a plain class.
        List<OrderResult> orders = GSON.fromJson(data.get("orders"), new TypeToken<ArrayList<OrderResult>>() { }.getType());
        return new Pair<>(orders, data.get("transaction").getAsBoolean());
    }
}
