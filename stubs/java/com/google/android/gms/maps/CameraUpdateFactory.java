// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdateFactory (the updates used).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate((current, density) -> new CameraPosition(latLng, zoom));
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate((current, density) -> new CameraPosition(current.target, zoom));
    }

    /**
     * Centres the bounds and takes the largest zoom at which they fit into width x height less the
     * padding on each side.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate((current, density) -> {
            double west = Projection.x(bounds.southwest.longitude), east = Projection.x(bounds.northeast.longitude);
            double north = Projection.y(bounds.northeast.latitude), south = Projection.y(bounds.southwest.latitude);
            double tile = Projection.TILE_DP * density;
            double scale = Math.min((width - 2 * padding) / (tile * (east - west)), (height - 2 * padding) / (tile * (south - north)));
            LatLng center = new LatLng(Projection.latitude((north + south) / 2), Projection.longitude((west + east) / 2));
            return new CameraPosition(center, (float) (Math.log(scale) / Math.log(2)));
        });
    }
}
