/*
 * Gson target for one listed order, of which only the boxed order id is mapped.
 */
package ru.zenrenix.taxophone.provider.taximeter.model;

import com.google.gson.annotations.SerializedName;

/**
 * One of the client's orders in the trip meter's list.
 */
public class OrderResult {
    /**
     * Boxed, so it is null when the answer has no order_id.
     */
    @SerializedName("order_id")
    private Long id;

    public Long getId() {
        return id;
    }
}
