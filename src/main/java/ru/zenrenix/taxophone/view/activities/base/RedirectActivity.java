/*
 * Adds a check that subclasses call to leave for the initial loading screen when CityProvider says
 * initial loading is needed.
 */
package ru.zenrenix.taxophone.view.activities.base;

import android.annotation.SuppressLint;

import ru.zenrenix.taxophone.provider.city.CityProvider;
import ru.zenrenix.taxophone.view.activities.load.InitialActivity;

@SuppressLint("Registered")
public class RedirectActivity extends PendingDialogActivity {

    protected void redirectToInitial() {
        final CityProvider cityProvider = CityProvider.getInstance();
        final boolean isInitialRequired = cityProvider.isInitialLoadRequired();

        if (isInitialRequired) {
            InitialActivity.start(this);
            // Finishes this activity so back doesn't return to it; when no loading is needed,
            // nothing happens.
            finish();
        }
    }
}
