/*
 * Asks the server for the session's current order and turns the answer into an Order, so a
 * restarted app can pick the order up again. The call is made on the calling thread and blocks it.
 */
package ru.zenrenix.taxophone.provider.order.api;

import ru.zenrenix.taxophone.api.zenrenix.ApiClient;
import ru.zenrenix.taxophone.provider.order.model.state.Order;

/**
 * The order the server keeps as current for a session, so a restarted app finds it again.
 */
public class OrderCache {
    /** Null when the session has no current order or the server was not reached. */
    public Order getCachedOrder(String sessionToken) {
        // Uses the token passed in, not the one AuthManager holds, so the caller decides which
        // session is asked.
        return OrderApi.readOrder(ApiClient.getInstance().getCurrentOrder(sessionToken));
    }
}
