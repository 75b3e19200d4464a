/*
 * Decides from two facts whether another request about an order may be sent: the last status code
 * and the order's state.
 */
package ru.zenrenix.taxophone.provider.order.api;

/**
 * Whether a request about an order may be sent.
 */
public class OrderRequestValidator {
    /**
     * Allowed while the last request about the order succeeded (status 0) and the order is not
     * over.
     */
    public static boolean isAllowed(int statusId, String orderState) {
        // For example, status 0 with state "assigned" or null is allowed; status 0 with "aborted"
        // is refused, and so is any non-zero status, whatever the state.
        return statusId == 0 && !"finished".equals(orderState) && !"aborted".equals(orderState);
    }
}
