// Stand-in for Google Play services' com.google.android.gms.location.FusedLocationProviderApi. The
// fused provider is not here: each interval the LocationManager's last known location (GPS, then
// network) is handed to the listener on the main looper, until the updates are removed or the
// client disconnects.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public final class FusedLocationProviderApi {
    private final Map<LocationListener, Updates> updates = new HashMap<>();

    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) throws SecurityException {
        removeUpdates(listener);
        Updates update = new Updates(client, request, listener);
        updates.put(listener, update);
        // The first poll runs on the next main-looper turn, and only interval is read:
        // fastestInterval and priority have no effect here.
        update.handler.post(update);
        return new PendingResult<>(new Status(LocationSettingsStatusCodes.SUCCESS, null));
    }

    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        removeUpdates(listener);
        return new PendingResult<>(new Status(LocationSettingsStatusCodes.SUCCESS, null));
    }

    private void removeUpdates(LocationListener listener) {
        Updates update = updates.remove(listener);
        if (update != null)
            update.handler.removeCallbacks(update);
    }

    private final class Updates implements Runnable {
        final Handler handler = new Handler(Looper.getMainLooper());
        final GoogleApiClient client;
        final LocationRequest request;
        final LocationListener listener;

        Updates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
            this.client = client;
            this.request = request;
            this.listener = listener;
        }

        @Override
        public void run() {
            if (!client.isConnected()) {
                updates.remove(listener);
                return;
            }
            // The same last known fix is handed over again each interval even when it has not
            // changed, unlike the fused provider, which reports new locations.
            handler.postDelayed(this, request.interval);
            LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
            Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null)
                location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null)
                listener.onLocationChanged(location);
        }
    }
}
