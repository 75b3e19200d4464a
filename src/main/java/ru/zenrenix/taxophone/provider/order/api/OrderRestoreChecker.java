/*
 * Checks whether the order id kept in OrderState still belongs to a running order on the server.
 * The answer has three values: false for no stored order or an order that is over, true for one
 * still running, and null when the server could not be asked, so the caller can tell "no" from
 * "unknown".
 */
package ru.zenrenix.taxophone.provider.order.api;

import com.google.gson.JsonObject;

import retrofit2.Response;
import ru.zenrenix.taxophone.api.zenrenix.ApiClient;
import ru.zenrenix.taxophone.provider.auth.AuthManager;
import ru.zenrenix.taxophone.provider.order.api.storage.OrderState;
import ru.zenrenix.taxophone.provider.order.model.state.Order;

/**
 * Tells whether the order kept in OrderState still runs on the server.
 */
public class OrderRestoreChecker {
    /** Blocking; null when the server was not reached. */
    public Boolean canRestoreOrder() {
        long orderId = OrderState.getOrderId();
        // No stored id means there is nothing to restore, and the server is not called.
        if (orderId == -1) {
            return false;
        }
        Response<JsonObject> response = ApiClient.getInstance().getOrder(
                AuthManager.getInstance().getSessionToken(), String.valueOf(orderId));
        // -1 is the code for an unreached server; it returns null so the caller does not drop a
        // stored order that may still be live.
        if (OrderApi.codeOf(response) == -1) {
            return null;
        }
        Order order = OrderApi.readOrder(response);
        // An answer that reads as no order counts as not restorable, like a finished or aborted
        // one.
        return order != null && !order.isFinished();
    }
}
