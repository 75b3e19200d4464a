/*
 * Groups what is tied to the signed-in account: the session token read live from AuthManager, the
 * app's version name, and clear, which drops the order state kept for the previous account. The
 * object stores nothing itself; each call reaches the component that owns the data.
 */
package ru.zenrenix.taxophone.provider.account;

import android.content.Context;
import android.content.pm.PackageManager;

import ru.zenrenix.taxophone.TaxophoneApplication;
import ru.zenrenix.taxophone.provider.auth.AuthManager;
import ru.zenrenix.taxophone.provider.dataRepository.DataRepository;
import ru.zenrenix.taxophone.provider.order.OrderManager;
import ru.zenrenix.taxophone.provider.order.api.storage.OrderState;

/**
 * What belongs to the signed-in account: its token, and the order data kept for it.
 */
public class AccountStore {
    private static AccountStore instance;

    public static AccountStore getInstance() {
        if (instance == null) {
            synchronized (AccountStore.class) {
                if (instance == null) {
                    instance = new AccountStore();
                }
            }
        }

        return instance;
    }

    public String getToken() {
        return AuthManager.getInstance().getSessionToken();
    }

    /** The app's version name. */
    public String getRelease() {
        Context context = TaxophoneApplication.getContext();
        try {
            // Flag 0 asks for no extra package details; only versionName is read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns "" instead of null when the lookup fails, so callers can use the result as
            // text directly.
            return "";
        }
    }

    /**
     * Forgets the previous account's order: the saved order id, the order draft (a fresh manager
     * takes the pending pickup address) and the chosen requirements.
     */
    public void clear() {
        // Each reset touches a different store, and skipping one would carry that part of the old
        // order over to the new account.
        OrderState.clearOrderId();
        OrderManager.getInstance().reset();
        DataRepository.getInstance().reset();
    }
}
