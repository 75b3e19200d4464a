/*
 * Keeps a process-wide, in-memory list of the trip meter's orders, next to a blocking lookup of
 * one order on the server. saveOrder and handleSentOrder merge one order by id, saveOrders
 * replaces the whole list and clear drops it; these writes share the class lock. Readers get the
 * held list itself or its size.
 */
package ru.zenrenix.taxophone.provider.taximeter.remote.trip;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import ru.zenrenix.taxophone.api.zenrenix.ApiClient;
import ru.zenrenix.taxophone.provider.auth.AuthManager;
import ru.zenrenix.taxophone.provider.order.api.OrderApi;
import ru.zenrenix.taxophone.provider.taximeter.model.OrderResult;
import rx.Observable;

/**
 * The trip meter's list of the client's orders, held in memory; null until something is saved.
 */
public class OrderRepository {
    /**
     * Null, not empty, until the first save and again after clear.
     */
    private static List<OrderResult> orders;

    /** Blocking; the order with this id or short code from the server, or null. */
    public static OrderResult findOrder(String orderCode) {
        JsonObject data = OrderApi.dataOf(ApiClient.getInstance().getOrder(
                AuthManager.getInstance().getSessionToken(), orderCode));
        return data == null ? null : new Gson().fromJson(data, OrderResult.class);
    }

    /** Adds the order, replacing one with the same id. */
    public static synchronized void saveOrder(OrderResult order) {
        if (orders == null) {
            orders = new ArrayList<>();
        }
        for (int i = 0; i < orders.size(); i++) {
            // The incoming id must not be null; the first entry with an equal id is replaced, e.g.
            // saving id 7 over [5, 7] keeps two entries.
            if (order.getId().equals(orders.get(i).getId())) {
                orders.set(i, order);
                return;
            }
        }
        orders.add(order);
    }

    public static Observable<OrderResult> handleSentOrder(OrderResult order) {
        // Saves before emitting, so subscribers already find the order in the list.
        saveOrder(order);
        return Observable.just(order);
    }

    /** Replaces the list. */
    public static synchronized Observable<List<OrderResult>> saveOrders(List<OrderResult> newOrders) {
        // Copies the given list, which must not be null, so later changes to that list do not
        // reach the store.
        orders = new ArrayList<>(newOrders);
        return Observable.just(orders);
    }

    public static synchronized void clear() {
        orders = null;
    }

    public static List<OrderResult> getOrders() {
        // Returns the held list itself, not a copy: later saveOrder calls change the list this
        // returns, while saveOrders and clear swap in a different one.
        return orders;
    }

    public static int getOrdersCount() {
        return orders == null ? 0 : orders.size();
    }
}
