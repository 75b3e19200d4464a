/*
 * Holds one address-history entry as it was kept in preferences before the history table. It has
 * only getters, with no setter or constructor of its own, so an instance made with new holds nulls
 * and zeros.
 */
package ru.zenrenix.taxophone.provider.preferences.data.models;

import java.util.Date;

/**
 * An address-history entry in the form it was kept in preferences before the history table.
 */
public class StoredAddress {

    private String title;
    private String subtitle;
    private String entrance;
    private double lat;
    private double lon;
    private String obtainedFrom;
    /**
     * Held next to lastTripDate, with no setter in this class to change either.
     */
    private int count;
    private Date lastTripDate;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getEntrance() {
        return entrance;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public String getObtainedFrom() {
        return obtainedFrom;
    }

    public int getCount() {
        return count;
    }

    public Date getLastTripDate() {
        return lastTripDate;
    }
}
