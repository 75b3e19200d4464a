/*
 * Resolves the server base URL and hands out Retrofit services built on it, one per interface, all
 * sharing one OkHttp client. Every API wrapper calls create on each request instead of keeping the
 * service. A changed ServerUrl preference therefore takes effect on the next call: create sees the
 * new base, empties the cache and builds the service again. execute turns network failures into
 * null, and bearer and json build the header and body the wrappers send.
 */
package ru.zenrenix.taxophone.api;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.TaxophoneApplication;
import ru.zenrenix.taxophone.provider.preferences.PreferenceStorage;

/**
 * The one server setting: the "ServerUrl" preference when set, else the server_url resource.
 * Builds the Retrofit services under it (rebuilt when the setting changes) and runs their calls.
 */
public class ApiHosts {
    /**
     * Guarded by the class lock that create holds. It is keyed by interface alone, so one
     * interface must always be asked for with the same path.
     */
    private static final Map<Class<?>, Object> services = new HashMap<>();
    private static String servicesBase;
    // long enough for the order long poll, which the server holds for up to 40 s
    private static final OkHttpClient httpClient = new OkHttpClient.Builder().readTimeout(60, TimeUnit.SECONDS).build();

    public static String getBaseUrl() {
        String url = PreferenceStorage.getString("ServerUrl");
        if (url == null || url.isEmpty()) {
            url = TaxophoneApplication.getContext().getString(R.string.server_url);
        }
        // Retrofit requires a base URL ending in "/", and create appends paths such as "api/" to
        // it, so a value stored without the slash gets one.
        return url.endsWith("/") ? url : url + "/";
    }

    /** The service for the given interface, with base URL plus path (e.g. "api/"). */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T create(String path, Class<T> service) {
        String base = getBaseUrl();
        if (!base.equals(servicesBase)) {
            services.clear();
            servicesBase = base;
        }
        Object api = services.get(service);
        if (api == null) {
            api = new Retrofit.Builder().baseUrl(base + path).client(httpClient)
                    .addConverterFactory(GsonConverterFactory.create()).build().create(service);
            services.put(service, api);
        }
        return (T) api;
    }

    /** Runs the call on this thread; null when the server could not be reached. */
    public static Response<JsonObject> execute(Call<JsonObject> call) {
        try {
            return call.execute();
        } catch (IOException e) {
            return null;
        }
    }

    /** The Authorization header for a session token; none for an empty token. */
    public static String bearer(String token) {
        return token == null || token.isEmpty() ? null : "Bearer " + token;
    }

    /** A JSON body from key/value pairs. */
    public static JsonObject json(Object... pairs) {
        JsonObject body = new JsonObject();
        // Pairs are read as key then value, and a trailing key with no value is skipped; keys must
        // be Strings. Example: ("key", "k", "id", 7L) gives {"key":"k","id":7}, while a Boolean
        // true becomes the string "true".
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            if (value instanceof Number) {
                body.addProperty((String) pairs[i], (Number) value);
            } else {
                body.addProperty((String) pairs[i], value == null ? null : String.valueOf(value));
            }
        }
        return body;
    }
}
