/*
 * Answers quick yes/no checks on crews, the trip meter setting, location providers and
 * connectivity. Each call asks the crew repository, the trip state or an Android system service
 * afresh, and nothing is cached.
 */
package ru.zenrenix.taxophone.provider.taximeter.remote;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ru.zenrenix.taxophone.TaxophoneApplication;
import ru.zenrenix.taxophone.provider.crew.CrewRepository;
import ru.zenrenix.taxophone.provider.taximeter.remote.trip.TripState;

/**
 * What the device and the service can do right now.
 */
public class NetworkState {
    public static boolean isCrewAvailable() {
        return CrewRepository.getInstance().hasAvailableCrews();
    }

    public static boolean isCalcAvailable() {
        // True unless the configuration's taximeter_disabled flag is set, and that flag defaults
        // to false.
        return !TripState.isTaximeterDisabled();
    }

    public static boolean isGpsEnabled() {
        // Tells whether the provider is switched on, not whether a position fix exists.
        return locationManager().isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isNetworkEnabled() {
        return locationManager().isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) TaxophoneApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the device has no active network, which gives false.
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    private static LocationManager locationManager() {
        return (LocationManager) TaxophoneApplication.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
