// Stand-in for RxPermissions' com.tbruyelle.rxpermissions.RxPermissions (RxJava 1): requestEach emits
// one Permission per name, at once when all are already granted, otherwise after the system answers
// a request made through a headless support fragment. Subscribe on the main thread.
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import rx.Observable;
import rx.Subscriber;

public class RxPermissions {
    private static final String TAG = "RxPermissions";

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.create((Subscriber<? super Permission> subscriber) -> {
            boolean allGranted = true;
            for (String name : permissions)
                allGranted &= ContextCompat.checkSelfPermission(activity, name) == PackageManager.PERMISSION_GRANTED;
            if (allGranted) {
                for (String name : permissions)
                    subscriber.onNext(new Permission(true, false));
                subscriber.onCompleted();
            } else {
                // When any permission is missing, every name is asked for again and all answers
                // come from the system's result; the library emits the already granted ones at
                // once and asks the system only for the rest.
                fragment().request(permissions, subscriber);
            }
        });
    }

    private PermissionsFragment fragment() {
        FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();
        PermissionsFragment fragment = (PermissionsFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PermissionsFragment();
            manager.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        }
        return fragment;
    }

    public static class PermissionsFragment extends Fragment {
        private final SparseArray<Subscriber<? super Permission>> pending = new SparseArray<>();
        private int nextCode;

        void request(String[] permissions, Subscriber<? super Permission> subscriber) {
            int code = nextCode++ & 0xff;
            pending.put(code, subscriber);
            requestPermissions(permissions, code);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            Subscriber<? super Permission> subscriber = pending.get(requestCode);
            if (subscriber == null)
                return;
            pending.remove(requestCode);
            for (int i = 0; i < permissions.length; i++) {
                boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                subscriber.onNext(new Permission(granted, shouldShowRequestPermissionRationale(permissions[i])));
            }
            subscriber.onCompleted();
        }
    }
}
