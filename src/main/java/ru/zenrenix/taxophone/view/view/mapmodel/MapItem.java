/*
 * An immutable value that MapEngine.updateMarkers builds and each engine's showMarkers draws from
 * these fields.
 */
package ru.zenrenix.taxophone.view.view.mapmodel;

import android.graphics.drawable.Drawable;
import android.support.annotation.LayoutRes;

/**
 * One marker: where it is, the layout and picture it is drawn with, its label (null for none) and
 * the id a click on it reports (the crew id; null for the departure address).
 */
public class MapItem {

    /**
     * Integer rather than int, so the departure marker can carry null.
     */
    private final Integer id;
    private final double latitude;
    private final double longitude;
    /**
     * The layout the engine uses to build the marker's view.
     */
    private final int layoutResource;
    /**
     * Kept as passed; the class does not copy it.
     */
    private final Drawable drawable;
    private final String text;

    public MapItem(Integer id, double latitude, double longitude, @LayoutRes int layoutResource,
                   Drawable drawable, String text) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.layoutResource = layoutResource;
        this.drawable = drawable;
        this.text = text;
    }

    public Integer getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @LayoutRes
    public int getLayoutResource() {
        return layoutResource;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public String getText() {
        return text;
    }
}
