/*
 * Holds a lazily created singleton with the last location passed to setLocation. It answers
 * location questions from other singletons: the city name from CityProvider's selection, and the
 * accuracy choice from ConfigProvider.
 */
package ru.zenrenix.taxophone.provider.location;

import android.location.Location;

import ru.zenrenix.taxophone.provider.city.CityProvider;
import ru.zenrenix.taxophone.provider.city.models.City;
import ru.zenrenix.taxophone.provider.config.ConfigProvider;

/**
 * The user's last known location, as LocationActivity last received it, and the location
 * settings.
 */
public class LocationProvider {

    private static LocationProvider instance;

    private Location location;

    public static LocationProvider getInstance() {
        if (instance == null)
            instance = new LocationProvider();
        return instance;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    /** The name of the city the user is in: the selected city, or null when none is selected. */
    public String getCityName() {
        City city = CityProvider.getInstance().getSelectedCity();
        // The stored location plays no part here; the name comes from the selected city only.
        return city != null ? city.getName() : null;
    }

    /** Whether to ask for the precise (GPS) location rather than the coarse one. */
    public boolean isHighAccuracyEnabled() {
        // Precise location is the default when the configuration has no "high_accuracy" value.
        return ConfigProvider.getInstance().getBoolean("high_accuracy", true);
    }
}
