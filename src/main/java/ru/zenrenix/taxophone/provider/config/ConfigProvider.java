/*
 * Holds the server configuration as a raw JsonObject, cached in memory and mirrored to preferences
 * under one key. fetch downloads it for the selected company, or with a null id when none is
 * chosen, and replaces both copies through setConfig. All reads go through getConfig, which fills
 * the cache on first use: after a restart the first lookup parses the stored JSON. When nothing
 * was stored, an empty object stands in, and every typed getter falls back to its default.
 * getAppConfig maps the whole object onto AppConfig, while the key getters serve settings classes
 * such as CrewDisplaySettings.
 */
package ru.zenrenix.taxophone.provider.config;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

import ru.zenrenix.taxophone.api.zenrenix.ApiClient;
import ru.zenrenix.taxophone.provider.city.CityProvider;
import ru.zenrenix.taxophone.provider.order.api.OrderApi;
import ru.zenrenix.taxophone.provider.preferences.PreferenceStorage;
import ru.zenrenix.taxophone.provider.settings.models.AppConfig;
import ru.zenrenix.taxophone.provider.settings.models.CompanyCriteria;
import rx.Observable;

/**
 * The app configuration the server hands out, with the selected company's own settings, kept in
 * preferences so that a restart keeps it. The typed settings classes read their values from here.
 */
public class ConfigProvider {
    private static final String CONFIG = "Config";
    private static ConfigProvider instance;

    private JsonObject config;

    public static synchronized ConfigProvider getInstance() {
        if (instance == null) instance = new ConfigProvider();
        return instance;
    }

    /**
     * Downloads the configuration and stores it; emits the app config, or null when the server
     * could not be reached (the stored configuration then stays in use).
     */
    public Observable<AppConfig> fetch() {
        return Observable.fromCallable(() -> {
            // Read when the callable runs, so the company selected at subscription time is the one
            // used.
            CompanyCriteria company = CityProvider.getInstance().getSelectedCompany();
            JsonObject data = OrderApi.dataOf(ApiClient.getInstance().getConfig(company == null ? null : company.getCompanyId()));
            if (data == null) {
                // Null instead of an error, so the stored config stays in use; subscribers must
                // accept a null item.
                return null;
            }
            setConfig(data);
            return getAppConfig();
        });
    }

    public synchronized void setConfig(JsonObject newConfig) {
        // Memory is updated before the preference write, both under the lock, so getConfig never
        // returns the old object once this call has returned.
        config = newConfig;
        PreferenceStorage.putString(CONFIG, newConfig.toString());
    }

    private synchronized JsonObject getConfig() {
        if (config == null) {
            String stored = PreferenceStorage.getString(CONFIG);
            // With nothing stored an empty object is cached, so every key lookup finds nothing and
            // the callers' defaults apply.
            config = stored == null ? new JsonObject() : JsonParser.parseString(stored).getAsJsonObject();
        }
        return config;
    }

    public AppConfig getAppConfig() {
        // A new AppConfig is built on each call; changes made to it are not written back.
        return new Gson().fromJson(getConfig(), AppConfig.class);
    }

    private JsonElement get(String key) {
        JsonElement value = getConfig().get(key);
        // A JSON null and a missing key both count as absent, so "show_crews": null falls back to
        // the default just like a missing key.
        return value == null || value.isJsonNull() ? null : value;
    }

    public String getString(String key) {
        JsonElement value = get(key);
        return value == null ? null : value.getAsString();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        JsonElement value = get(key);
        return value == null ? defaultValue : value.getAsBoolean();
    }

    public double getDouble(String key, double defaultValue) {
        JsonElement value = get(key);
        return value == null ? defaultValue : value.getAsDouble();
    }

    public ArrayList<String> getStringList(String key) {
        JsonElement value = get(key);
        if (value == null) return null;
        ArrayList<String> list = new ArrayList<>();
        // Each element is read with getAsString. A value that is not an array makes the cast throw
        // ClassCastException.
        for (JsonElement item : (JsonArray) value) list.add(item.getAsString());
        return list;
    }
}
