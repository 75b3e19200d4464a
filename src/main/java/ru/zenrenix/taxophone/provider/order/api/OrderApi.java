/*
 * Reads orders through ApiClient and turns the replies into Order objects. codeOf and dataOf are
 * the shared checks for any server reply, and NewsProvider uses them too. fetchOrderState reads
 * once, for the id kept in OrderState, while fetchCurrentOrder polls on the io scheduler. Failed
 * reads and bad JSON become null Orders, so subscribers must handle null.
 */
package ru.zenrenix.taxophone.provider.order.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.concurrent.TimeUnit;

import retrofit2.Response;
import ru.zenrenix.taxophone.api.zenrenix.ApiClient;
import ru.zenrenix.taxophone.provider.auth.AuthManager;
import ru.zenrenix.taxophone.provider.logging.ErrorReporter;
import ru.zenrenix.taxophone.provider.order.api.storage.OrderState;
import ru.zenrenix.taxophone.provider.order.model.state.Order;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Reads the client's orders from the server. A read that brings nothing gives null, not an error.
 */
public class OrderApi {
    private static final long POLL_PERIOD_SECONDS = 3;

    /** The order whose id is kept in OrderState. */
    public static Observable<Order> fetchOrderState() {
        // The request runs at subscription, on the subscriber's scheduler, and reads the id from
        // OrderState at that moment.
        return Observable.fromCallable(() -> readOrder(ApiClient.getInstance().getOrder(
                AuthManager.getInstance().getSessionToken(), String.valueOf(OrderState.getOrderId()))));
    }

    /** Reads the client's current order at once and then every few seconds, until unsubscribed. */
    public static Observable<Order> fetchCurrentOrder() {
        // The first tick comes at once, then one every three seconds. Each tick makes a blocking
        // request on the io thread, and an empty read gives a null emission.
        return Observable.interval(0, POLL_PERIOD_SECONDS, TimeUnit.SECONDS, Schedulers.io())
                .map(tick -> readOrder(ApiClient.getInstance().getCurrentOrder(
                        AuthManager.getInstance().getSessionToken())));
    }

    static Order readOrder(Response<JsonObject> response) {
        JsonObject data = dataOf(response);
        if (data == null) {
            return null;
        }
        try {
            // Only JsonParseException is caught and reported; any other exception ends the
            // Observable with an error.
            return Order.fromJson(data);
        } catch (JsonParseException e) {
            ErrorReporter.getInstance().report(e);
            return null;
        }
    }

    /** The code of a reply; -1 when the server was not reached. */
    public static int codeOf(Response<JsonObject> response) {
        if (response == null || !response.isSuccessful() || response.body() == null) {
            return -1;
        }
        // The body must hold a numeric "code". Example: {"code":0} gives 0.
        return response.body().get("code").getAsInt();
    }

    /** The data of a successful reply (code 0), else null. */
    public static JsonObject dataOf(Response<JsonObject> response) {
        // Example: code 3 gives null. With code 0 but no "data" member, getAsJsonObject also gives
        // null.
        return codeOf(response) == 0 ? response.body().getAsJsonObject("data") : null;
    }
}
