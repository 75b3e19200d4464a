// Stand-in for RxPermissions' com.tbruyelle.rxpermissions.Permission: one permission's answer.
package com.tbruyelle.rxpermissions;

/**
 * Carries no permission name, unlike the library's Permission with its name field, so answers pair
 * with the requested names only by their order.
 */
public class Permission {
    public final boolean granted;
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }
}
