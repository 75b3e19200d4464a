/*
 * Holds one point of an order while the client composes it. It can be built from a geocoder
 * result, from an address-history entry, or from bare coordinates and a title. Title, subtitle and
 * coordinates are fixed once built; only the editable text changes. DepartureAddress copies the
 * title, not the text, when the point is sent.
 */
package ru.zenrenix.taxophone.provider.order.model.address;

import ru.zenrenix.taxophone.common.Described;
import ru.zenrenix.taxophone.common.Located;
import ru.zenrenix.taxophone.provider.address_history_provider.models.HistoryAddress;

/**
 * One point of the order being composed: its title (street and house, or a place name), its
 * subtitle (the city part), the entrance, the coordinates and where the user got it from. The
 * text starts as the title; it is what the order form holds for the point.
 */
public class Address implements Described, Located {

    private String title;
    private String subtitle;
    private String entrance;
    private double lat;
    private double lon;
    private String obtainedFrom;
    /**
     * Starts equal to the title in every constructor; setText changes only this, so getTitle and
     * getAddress are unaffected by edits.
     */
    private String text;

    /** A geocoder result; obtainedFrom names the way it was picked (search, map, ...). */
    public Address(ru.zenrenix.taxophone.provider.address.Address geocoded, String obtainedFrom) {
        this.title = geocoded.getDisplayName();
        this.subtitle = geocoded.getFullAddress();
        this.lat = geocoded.getLatitude();
        this.lon = geocoded.getLongitude();
        this.obtainedFrom = obtainedFrom;
        this.text = title;
    }

    public Address(HistoryAddress historyAddress) {
        this.title = historyAddress.getTitle();
        this.subtitle = historyAddress.getSubtitle();
        this.entrance = historyAddress.getEntrance();
        this.lat = historyAddress.getLat();
        this.lon = historyAddress.getLon();
        this.obtainedFrom = historyAddress.getObtainedFrom();
        this.text = title;
    }

    /**
     * Subtitle, entrance and obtainedFrom all stay null here.
     */
    public Address(double lat, double lon, String title) {
        this.lat = lat;
        this.lon = lon;
        this.title = title;
        this.text = title;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getEntrance() {
        return entrance;
    }

    /** The text sent to the server for this point. */
    @Override
    public String getAddress() {
        return title;
    }

    @Override
    public double getLat() {
        return lat;
    }

    @Override
    public double getLon() {
        return lon;
    }

    /** Valid means it has coordinates: (0, 0) counts as none. */
    @Override
    public boolean isValid() {
        // For example, (0, 37.6) is valid, while (0, 0) is not, even when the title is set.
        return lat != 0 || lon != 0;
    }

    public String getObtainedFrom() {
        return obtainedFrom;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
