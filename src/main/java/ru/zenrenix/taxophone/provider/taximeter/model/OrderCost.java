/*
 * Holds the server's cost answer as Gson fills it; only whether the server flagged an error is
 * read.
 */
package ru.zenrenix.taxophone.provider.taximeter.model;

import com.google.gson.annotations.SerializedName;

/**
 * The trip meter's reading of an order as the server computes it.
 */
public class OrderCost {
    @SerializedName("error")
    private boolean error;

    public boolean hasError() {
        return error;
    }
}
