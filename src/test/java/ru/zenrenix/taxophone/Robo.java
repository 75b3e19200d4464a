/*
 * Helpers that move Robolectric along while the app's network work runs on its own threads.
 * waitUntil polls a condition between main-looper runs. next and start use it to wait for a given
 * screen and build it. The other helpers prepare state through the app's own singletons: they
 * store a modified server config, sign in with the code the server sent, pick a city and company,
 * and place an order through the API.
 */
package ru.zenrenix.taxophone;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ru.zenrenix.taxophone.api.zenrenix.ApiClient;
import ru.zenrenix.taxophone.provider.auth.AuthManager;
import ru.zenrenix.taxophone.provider.city.CityProvider;
import ru.zenrenix.taxophone.provider.config.ConfigProvider;
import ru.zenrenix.taxophone.provider.order.api.OrderApi;

/** Test helpers: waiting for the app's background work, and following the screens it opens. */
public final class Robo {
    private Robo() {
    }

    /** Runs the main looper until the condition holds (the app's network work runs on its own threads). */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // Gives up after 20 s, polling about every 20 ms; fail then throws an AssertionError.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Checked after each idle, so work the other threads posted to the main thread has
            // already run.
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait with an unchecked exception.
                throw new IllegalStateException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Waits for the next screen the app starts and creates it the way Android would. */
    public static <T extends Activity> T next(Class<T> screen) {
        return start(screen).get();
    }

    /** As next, kept as a controller so that the test can pause or close the screen. */
    public static <T extends Activity> ActivityController<T> start(Class<T> screen) {
        Intent[] started = new Intent[1];
        waitUntil(screen.getSimpleName(), () -> {
            // Each call removes an intent from the queue, so other screens started while waiting
            // are dropped.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(screen.getName())) {
                started[0] = intent;
                return true;
            }
            return false;
        });
        // Always passes once waitUntil has returned, since a timeout throws first.
        assertNotNull(started[0]);
        return Robolectric.buildActivity(screen, started[0]).setup();
    }

    /** The server's config with some keys changed, put where the app keeps it. */
    public static void config(Object... keysAndValues) {
        // Keys and values alternate: config("a", 5, "b", true) sets a to 5 and b to true. An odd
        // count runs past the array end.
        JsonObject config = ApiClient.getInstance().getConfig(null).body().getAsJsonObject("data");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // Each value becomes JSON through Gson, and a key already present is replaced.
            config.add((String) keysAndValues[i], new Gson().toJsonTree(keysAndValues[i + 1]));
        }
        ConfigProvider.getInstance().setConfig(config);
    }

    /** Signs a client in through the app's own sign-in calls, with the code the server sent. */
    public static void signIn(String phone, String name) {
        // Blocks until the first result, so an error from the call is thrown here.
        AuthManager.getInstance().sendCode(name, phone).toBlocking().first();
        // Read only after sendCode has returned, when the server already holds the code.
        String code = TestApp.server().lastSmsCode(phone);
        AuthManager.getInstance().register(phone, name, code).toBlocking().first();
    }

    /** Chooses the first city of the service and its first company. */
    public static void chooseCompany() {
        chooseCompany(0);
    }

    /** Chooses the first city of the service and its company at index company. */
    public static void chooseCompany(int company) {
        CityProvider cities = CityProvider.getInstance();
        // Loads the cities before reading them; an index past the end of either list throws.
        cities.loadCities().toBlocking().first();
        cities.selectCity(cities.getCities().get(0));
        cities.selectCompany(cities.getCompanies().get(company));
    }

    /** An order of the signed-in client placed from elsewhere (pickup only, now, searching on); its id. */
    public static long placeOrder() {
        // parseString accepts the unquoted keys and single quotes. The new order's id is read from
        // the response data as a long.
        return OrderApi.dataOf(ApiClient.getInstance().createOrder(AuthManager.getInstance().getSessionToken(),
                JsonParser.parseString("{addresses:[{lat:55.757718,lon:37.611347,address:'Тверская улица, 7'}],"
                        + "source_time_is_now:true,auto_search:true}").getAsJsonObject())).get("order_id").getAsLong();
    }
}
