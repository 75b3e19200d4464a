// Stand-in for Google Maps' com.google.android.gms.maps.model.Marker: identified by its id, which the
// map hands out uniquely; remove() takes it off the map that added it.
package com.google.android.gms.maps.model;

public final class Marker {
    private final String id;
    private final LatLng position;
    private final Runnable onRemove;

    /**
     * Public here, whereas Google Maps' Marker has no public constructor and markers come only
     * from addMarker.
     */
    public Marker(String id, LatLng position, Runnable onRemove) {
        this.id = id;
        this.position = position;
        this.onRemove = onRemove;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void remove() {
        onRemove.run();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Marker && ((Marker) other).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
