// Stand-in for Google Play services' com.google.android.gms.security.ProviderInstaller. There is no
// Play services security provider to install here; the platform's own TLS provider stays in use.
package com.google.android.gms.security;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

public class ProviderInstaller {
    /**
     * Returns without doing anything or throwing, unlike Play services, which throws when Play
     * services is missing or needs an update.
     */
    public static void installIfNeeded(Context context) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
    }
}
