/*
 * Holds one order point in the form the server exchanges, read and written by Gson through the
 * annotated names. It is built either by Gson or from a composed Address, keeping its address,
 * title, subtitle and coordinates; the entrance and the edited text are not carried.
 */
package ru.zenrenix.taxophone.provider.order.model.address;

import com.google.gson.annotations.SerializedName;

import ru.zenrenix.taxophone.common.Described;
import ru.zenrenix.taxophone.common.Located;

/**
 * One point of an order as the server sends and takes it.
 */
public class DepartureAddress implements Described, Located {

    @SerializedName("address")
    private String address;

    @SerializedName("title")
    private String title;

    @SerializedName("subtitle")
    private String subtitle;

    @SerializedName("lat")
    private double lat;

    @SerializedName("lon")
    private double lon;

    /**
     * Gson uses this no-arg constructor when it reads points from the server.
     */
    @SuppressWarnings("unused")
    public DepartureAddress() {
    }

    public DepartureAddress(Address address) {
        // Address.getAddress returns the title, so address and title hold the same text when built
        // from an Address.
        this.address = address.getAddress();
        this.title = address.getTitle();
        this.subtitle = address.getSubtitle();
        this.lat = address.getLat();
        this.lon = address.getLon();
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public double getLat() {
        return lat;
    }

    @Override
    public double getLon() {
        return lon;
    }

    @Override
    public boolean isValid() {
        return lat != 0 || lon != 0;
    }
}
