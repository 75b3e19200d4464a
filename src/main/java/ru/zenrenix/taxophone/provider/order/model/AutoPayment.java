/*
 * Gson model carrying only the status string of an order's automatic payment.
 */
package ru.zenrenix.taxophone.provider.order.model;

import com.google.gson.annotations.SerializedName;

public class AutoPayment {

    @SerializedName("status")
    private String status;

    public String getStatus() {
        return status;
    }
}
