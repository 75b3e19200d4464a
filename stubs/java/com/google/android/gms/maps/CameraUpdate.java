// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdate: turns the current camera into
// the next one (the screen density sizes the world in pixels).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Move {
        CameraPosition apply(CameraPosition current, float density);
    }

    final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }
}
