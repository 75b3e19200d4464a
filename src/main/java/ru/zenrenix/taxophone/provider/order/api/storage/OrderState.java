/*
 * Keeps the active order's id in preferences, so it outlives a restart; OrderRestoreChecker reads
 * it to decide whether an order can be restored.
 */
package ru.zenrenix.taxophone.provider.order.api.storage;

import ru.zenrenix.taxophone.provider.preferences.PreferenceStorage;

/**
 * The id of the client's active order, kept across restarts; -1 when there is none.
 */
public class OrderState {
    private static final String ORDER_ID = "OrderId";

    public static long getOrderId() {
        String id = PreferenceStorage.getString(ORDER_ID);
        // The id is stored as text. A missing key reads as -1; a stored value that is not a number
        // makes Long.parseLong throw NumberFormatException.
        return id == null ? -1 : Long.parseLong(id);
    }

    public static void setOrderId(long orderId) {
        // This writes -1 as the text "-1", which getOrderId also reads back as -1, the same as
        // clearOrderId.
        PreferenceStorage.putString(ORDER_ID, String.valueOf(orderId));
    }

    public static void clearOrderId() {
        PreferenceStorage.remove(ORDER_ID);
    }
}
