// Stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptor: the bitmap a marker shows.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    // Read by the map view that draws the marker.
    public Bitmap getBitmap() {
        // Google Maps' BitmapDescriptor has no such public getter.
        return bitmap;
    }
}
