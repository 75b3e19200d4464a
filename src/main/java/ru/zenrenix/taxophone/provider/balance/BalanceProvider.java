/*
 * Fetches the balance with the saved session token, copies it into TripInfo and records whether a
 * balance can be shown at all. getBalance is cold, so each subscription makes a fresh blocking
 * request on the subscriber's scheduler. refresh runs the same request on the io scheduler and
 * keeps only its side effects. isBalanceAvailable answers from the last result without a network
 * call.
 */
package ru.zenrenix.taxophone.provider.balance;

import com.google.gson.JsonObject;

import ru.zenrenix.taxophone.api.zenrenix.ApiClient;
import ru.zenrenix.taxophone.provider.auth.AuthManager;
import ru.zenrenix.taxophone.provider.logging.ErrorReporter;
import ru.zenrenix.taxophone.provider.order.api.OrderApi;
import ru.zenrenix.taxophone.provider.taximeter.remote.trip.TripInfo;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Loads the client's bonus and cashless balance into TripInfo, where the balance screen reads it.
 */
public class BalanceProvider {
    private static BalanceProvider instance;

    /**
     * Written on the thread that runs the request and read from others, hence volatile.
     */
    private volatile boolean balanceAvailable;

    public static synchronized BalanceProvider getInstance() {
        if (instance == null) {
            instance = new BalanceProvider();
        }
        return instance;
    }

    /**
     * Emits the balance data once TripInfo holds it, or null when the server gave none.
     */
    public Observable<JsonObject> getBalance() {
        return Observable.fromCallable(() -> {
            JsonObject data = OrderApi.dataOf(ApiClient.getInstance().getBalance(AuthManager.getInstance().getSessionToken()));
            if (data == null) {
                balanceAvailable = false;
                return null;
            }
            // TripInfo is updated before the flag is computed, because the flag reads the bonus
            // and cashless switches from TripInfo.
            TripInfo.update(data);
            balanceAvailable = TripInfo.isBonusEnabled() || TripInfo.isCashlessEnabled();
            return data;
        });
    }

    public void refresh() {
        // The emitted value is dropped because TripInfo already holds it; errors go to
        // ErrorReporter instead of being left unhandled.
        getBalance()
                .subscribeOn(Schedulers.io())
                .subscribe(balance -> {
                }, error -> ErrorReporter.getInstance().report(error));
    }

    /** The last load succeeded and the bonus or the cashless account is on; a lost session drops it. */
    public boolean isBalanceAvailable() {
        if (!AuthManager.getInstance().hasSessionToken()) balanceAvailable = false;
        return balanceAvailable;
    }
}
