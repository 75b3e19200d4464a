/*
 * Gson target for the order-creation answer; only the order id is mapped from it.
 */
package ru.zenrenix.taxophone.provider.taximeter.model;

import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to a created order.
 */
public class OrderData {
    @SerializedName("order_id")
    private long orderId;
}
