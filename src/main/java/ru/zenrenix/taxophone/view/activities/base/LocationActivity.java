/*
 * Obtains the device location through Google Play services for subclasses. initLocationClient must
 * run first to build the client and request; onStart then connects and onStop disconnects. Once
 * connected, location permission is requested and the location settings are checked. Updates start
 * only when the settings pass or are fixed through the resolution screen. The first update is
 * handed to the registered listeners, updates are removed, the listeners are dropped and the fix
 * is stored in LocationProvider, so each request yields a single fix.
 */
package ru.zenrenix.taxophone.view.activities.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.TaxophoneApplication;
import ru.zenrenix.taxophone.provider.location.LocationProvider;
import ru.zenrenix.taxophone.provider.logging.ErrorReporter;
import ru.zenrenix.taxophone.provider.preferences.PreferenceStorage;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

@SuppressLint("Registered")
public class LocationActivity extends PermissionsActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Request codes that route results in onActivityResult: one for Play services error
     * resolution, one for the settings resolution screen.
     */
    private static final int GMS_ERROR_DIALOG = 1001;
    private static final int SETTINGS_ERROR_DIALOG = 4240;

    /**
     * Update interval in milliseconds; the fastest interval is half of it, 500 ms.
     */
    private static final long INTERVAL_SINGLE = 1000;

    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;

    private CompositeSubscription subscriptions;

    /**
     * Set by initLocationClient and cleared after the first location arrives.
     */
    private LocationListener oneShotListener;
    /**
     * Set by requestSingleLocation and also cleared after the first location arrives.
     */
    private LocationListener singleListener;

    /**
     * Whether settings problems may prompt the user when the client connects.
     */
    private boolean resolveSettings;

    /**
     * If the settings screen can't be launched, the exception is dropped, but the one-hour timeout
     * has already been stored.
     */
    private void startSettingsResolution(final Status status) {
        try {
            // Stores now plus one hour. onConnected does not ask for resolution
            // again until this time has passed.
            PreferenceStorage.putLong("SettingsDialogTimeout", System.currentTimeMillis() + DateUtils.HOUR_IN_MILLIS);
            status.startResolutionForResult(this, SETTINGS_ERROR_DIALOG);
        }
        catch (final IntentSender.SendIntentException ignored) {
        }
    }

    /**
     * Does nothing unless the client is connected and the permission matching the accuracy mode is
     * granted: fine location for high accuracy, coarse otherwise. The check runs asynchronously,
     * and handleSettingsResult decides the next step.
     */
    private void checkLocationSettings(final boolean resolve) throws SecurityException {
        final LocationProvider locationProvider = LocationProvider.getInstance();

        final boolean useHighAccuracy = locationProvider.isHighAccuracyEnabled();

        final String permission = useHighAccuracy ? Manifest.permission.ACCESS_FINE_LOCATION : Manifest.permission.ACCESS_COARSE_LOCATION;
        final boolean hasLocationAccess = ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;

        if (hasLocationAccess && googleApiClient != null && googleApiClient.isConnected()) {
            final LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
            final PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());

            result.setResultCallback(locationSettingsResult -> handleSettingsResult(resolve, locationSettingsResult));
        }
    }

    /**
     * SUCCESS starts updates at once. The two failure codes prompt the user only when resolve is
     * true; otherwise the request ends without updates.
     */
    private void handleSettingsResult(final boolean resolve, final LocationSettingsResult locationSettingsResult) throws SecurityException {
        final Status status = locationSettingsResult.getStatus();

        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS: {
                startLocationUpdates();
                break;
            }
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED: {
                if (resolve)
                    startSettingsResolution(status);
                break;
            }
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE: {
                if (resolve)
                    showLocationErrorDialog();
                break;
            }
            default:
                break;
        }
    }

    private void startLocationUpdates() throws SecurityException {
        // Guarded because a settings callback or activity result can arrive after the client is
        // gone or disconnected.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
    }

    private void showLocationErrorDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.activity_location_error_dialog_title)
                .setMessage(R.string.activity_location_error_dialog_msg)
                .setPositiveButton(R.string.activity_location_error_dialog_yes, (dialog, which) -> {
                    dialog.cancel();
                    // Opens the system location settings. No result is tracked, so updates start
                    // only on a later settings check.
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                })
                .setNegativeButton(R.string.app_cancel, (dialog, which) -> dialog.cancel())
                .setCancelable(false);

        builder.create().show();
    }

    /**
     * Must be called before onStart for the client to connect there; the client is built on the
     * application context. The priority follows LocationProvider's accuracy setting as read at
     * this moment.
     */
    protected void initLocationClient(final LocationListener listener, final boolean resolve) {
        oneShotListener = listener;
        resolveSettings = resolve;

        googleApiClient = new GoogleApiClient.Builder(TaxophoneApplication.getAppContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        locationRequest = new LocationRequest();
        locationRequest.setInterval(INTERVAL_SINGLE);
        locationRequest.setFastestInterval(INTERVAL_SINGLE / 2);

        final LocationProvider locationProvider = LocationProvider.getInstance();
        locationRequest.setPriority(locationProvider.isHighAccuracyEnabled() ? LocationRequest.PRIORITY_HIGH_ACCURACY : LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    }

    //метод не работает единов ременно, нужно ждат когда придт локаци, что бы новый запрос обработался.
    protected void requestSingleLocation(final LocationListener listener, final boolean resolve) {
        // Overwrites any earlier single listener, so only the latest caller is notified.
        singleListener = listener;

        // Permission is requested first. Whatever the result, the settings check is attempted, and
        // checkLocationSettings itself skips the check when access was denied.
        final Subscription subscription = requestLocationPermission()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(permissionResult -> checkLocationSettings(resolve), throwable -> ErrorReporter.getInstance().report(throwable));

        // Held so onDestroy can cancel it; subscriptions is created in onCreate, so this must not
        // run before that.
        subscriptions.add(subscription);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case GMS_ERROR_DIALOG: {
                // Reconnects only after the user fixed Play services and while no connection is in
                // progress or open.
                if (resultCode == Activity.RESULT_OK && (!googleApiClient.isConnecting() && !googleApiClient.isConnected()))
                    googleApiClient.connect();
                break;
            }
            case SETTINGS_ERROR_DIALOG: {
                // The user enabled location in the settings screen, so updates start without
                // another check.
                if (resultCode == Activity.RESULT_OK)
                    startLocationUpdates();
                break;
            }
        }
    }

    @Override
    public void onConnected(final Bundle bundle) {
        final long now = System.currentTimeMillis();
        // Settings prompts are allowed only after the stored timeout. Example: a prompt at time T
        // stores T + 3,600,000 ms, so a connection at T + 1,800,000 ms checks the settings without
        // prompting.
        final boolean timeoutPassed = now > PreferenceStorage.getLong("SettingsDialogTimeout");

        final Subscription subscription = requestLocationPermission()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(permissionResult -> checkLocationSettings(resolveSettings && timeoutPassed), throwable -> ErrorReporter.getInstance().report(throwable));

        subscriptions.add(subscription);
    }

    @Override
    public void onConnectionFailed(final ConnectionResult connectionResult) {
        // Play services can fix some failures itself; if launching that fix fails, the client
        // simply tries to connect again.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, GMS_ERROR_DIALOG);
                return;
            }
            catch (final IntentSender.SendIntentException ignored) {
                googleApiClient.connect();
                return;
            }
        }

        final int errorCode = connectionResult.getErrorCode();
        // Otherwise shows the standard error dialog, whose result also comes back under
        // GMS_ERROR_DIALOG.
        GoogleApiAvailability.getInstance().getErrorDialog(this, errorCode, GMS_ERROR_DIALOG).show();
    }

    @Override
    public void onConnectionSuspended(final int i) {

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        subscriptions = new CompositeSubscription();
    }

    @Override
    protected void onDestroy() {

        // Unregisters callbacks and removes updates before disconnecting, so no callback reaches
        // this destroyed activity.
        if (googleApiClient != null) {
            googleApiClient.unregisterConnectionCallbacks(this);
            googleApiClient.unregisterConnectionFailedListener(this);

            if (googleApiClient.isConnected())
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);

            googleApiClient.disconnect();
            googleApiClient = null;
        }

        oneShotListener = null;
        singleListener = null;

        // Cancels permission subscriptions that are still pending.
        subscriptions.clear();

        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {

        // Both listeners get the same fix. Updates are then removed, so a new request has to start
        // them again through a settings check.
        if (oneShotListener != null)
            oneShotListener.onLocationChanged(location);

        if (singleListener != null)
            singleListener.onLocationChanged(location);

        if (googleApiClient != null && googleApiClient.isConnected())
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);

        oneShotListener = null;
        singleListener = null;

        final LocationProvider locationProvider = LocationProvider.getInstance();
        locationProvider.setLocation(location);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Null until initLocationClient has run, so an activity that never calls it never
        // connects.
        if (googleApiClient != null)
            googleApiClient.connect();
    }

    @Override
    protected void onStop() {

        if (googleApiClient != null)
            googleApiClient.disconnect();

        super.onStop();
    }
}
