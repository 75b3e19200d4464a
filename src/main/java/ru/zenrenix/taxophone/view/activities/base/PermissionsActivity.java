/*
 * Gives subclasses runtime permission requests as observables built on RxPermissions, which
 * onCreate creates and which must exist before either request method is called. Each request asks
 * for a pair of permissions and keeps only the result for the last one. A long toast appears when
 * that permission was denied but the system still allows explaining why it is needed.
 */
package ru.zenrenix.taxophone.view.activities.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.widget.Toast;

import com.tbruyelle.rxpermissions.Permission;
import com.tbruyelle.rxpermissions.RxPermissions;

import ru.zenrenix.taxophone.R;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

@SuppressLint("Registered")
public class PermissionsActivity extends MenuActivity {

    private RxPermissions rxPermissions;

    /**
     * Shows the toast only on a denial where a rationale is still allowed, so a permanent denial
     * shows nothing. The message takes the app name as its argument.
     */
    private void showDeniedToast(final Permission permissionResult, @StringRes final int resId) {
        final boolean showToast = !permissionResult.granted && permissionResult.shouldShowRequestPermissionRationale;
        if (showToast) {
            final String appName = getString(R.string.app_name);
            final String warning = getString(resId, appName);

            final Toast toast = Toast.makeText(this, warning, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    protected Observable<Void> requestStoragePermission() {
        // Callers learn only that the request finished, because the result is mapped to null
        // whatever was granted.
        return rxPermissions
                .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .last()
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnNext((permissionResult) -> showDeniedToast(permissionResult, R.string.activity_permissions_storage_denied))
                .map((permissionResult) -> null);
    }

    protected Observable<Permission> requestLocationPermission() {
        // last() keeps the coarse location result, since that permission is requested second.
        return rxPermissions
                .requestEach(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .last()
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnNext((permissionResult) -> showDeniedToast(permissionResult, R.string.activity_permissions_location_denied));
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rxPermissions = new RxPermissions(this);
    }
}
