/*
 * Keeps the list of service cities and the client's chosen city and company, all backed by
 * PreferenceStorage keys so the choices survive a restart. loadCities fetches the list from the
 * server, stores the raw JSON and replaces the in-memory cache; otherwise getStoredCities parses
 * the stored JSON once, on first use. Only ids are stored for the selection, so getSelectedCity
 * and getSelectedCompany resolve them against the current list on every call, and an id missing
 * from a fresh list simply gives null. The initialLoadDone flag lives only in memory, and
 * selectCompany resets it when the company id changes, which makes isInitialLoadRequired true
 * again.
 */
package ru.zenrenix.taxophone.provider.city;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.zenrenix.taxophone.api.zenrenix.ApiClient;
import ru.zenrenix.taxophone.provider.city.models.City;
import ru.zenrenix.taxophone.provider.logging.ErrorReporter;
import ru.zenrenix.taxophone.provider.order.api.OrderApi;
import ru.zenrenix.taxophone.provider.preferences.PreferenceStorage;
import ru.zenrenix.taxophone.provider.settings.models.CompanyCriteria;
import rx.Observable;

/**
 * The cities of the service with their taxi companies (from the server, kept in preferences) and
 * the client's choice of city and company.
 */
public class CityProvider {
    private static final String CITIES = "Cities";
    private static final String SELECTED_CITY = "SelectedCity";
    private static final String SELECTED_COMPANY = "SelectedCompany";

    private static CityProvider instance;

    /**
     * Null until first read or loaded. It is volatile so that a list assigned inside loadCities's
     * callable, which may run on another thread, is seen by later readers.
     */
    private volatile List<City> cities;
    /**
     * Not persisted: each new process starts with false, so the start-up load is required again
     * after every restart.
     */
    private boolean initialLoadDone;

    public static CityProvider getInstance() {
        if (instance == null) {
            synchronized (CityProvider.class) {
                if (instance == null) {
                    instance = new CityProvider();
                }
            }
        }

        return instance;
    }

    /** True until a company is chosen and the start-up load has run for it in this process. */
    public boolean isInitialLoadRequired() {
        return !hasSelectedCompany() || !initialLoadDone;
    }

    public void setInitialLoadDone() {
        initialLoadDone = true;
    }

    public boolean hasSelectedCompany() {
        return getSelectedCompany() != null;
    }

    public boolean isCityChoiceRequired() {
        // Only more than one city needs a choice. With exactly one city, getSelectedCity picks it
        // by itself, and with none there is nothing to choose.
        return getStoredCities().size() > 1;
    }

    /** The chosen city; the only city when there is just one; else null. */
    public City getSelectedCity() {
        List<City> all = getStoredCities();
        long id = PreferenceStorage.getLong(SELECTED_CITY);
        for (City city : all) {
            if (city.getId() == id) return city;
        }
        // Fallback for a single city: a stored id that matches nothing still returns that only
        // city. With two or more unmatched cities the result is null.
        return all.size() == 1 ? all.get(0) : null;
    }

    /** The chosen company of the selected city, or null. */
    public CompanyCriteria getSelectedCompany() {
        City city = getSelectedCity();
        if (city == null || city.getCompanies() == null) return null;

        // The company id is stored for the whole app, not per city, so after a city switch it only
        // matches if the new city lists a company with the same id.
        long id = PreferenceStorage.getLong(SELECTED_COMPANY);
        for (CompanyCriteria company : city.getCompanies()) {
            if (company.getCompanyId() == id) return company;
        }
        return null;
    }

    /** Downloads the cities and keeps them; an unreachable server gives an IOException. */
    public Observable<List<City>> loadCities() {
        ErrorReporter.getInstance().log(CityProvider.class, "LOADING", "I started");

        // The callable runs only when subscribed, on the subscriber's scheduler, and any exception
        // thrown inside it reaches onError.
        return Observable.fromCallable(() -> {
            JsonObject data = OrderApi.dataOf(ApiClient.getInstance().getCities());
            // Throwing here sends the failure to onError, unlike ConfigProvider.fetch, which emits
            // null when the same kind of load fails.
            if (data == null) {
                throw new IOException("cities not loaded");
            }
            JsonArray array = data.getAsJsonArray("cities");
            // The raw array is persisted before parsing, so getStoredCities in the next process
            // reads exactly this list.
            PreferenceStorage.putString(CITIES, array.toString());
            cities = parse(array.toString());
            // Goes through getCities so that the returned list already has its selected flags set.
            return getCities();
        });
    }

    public List<City> getCities() {
        List<City> all = getStoredCities();
        // The selected flags sit on the shared cached City objects, so each call recomputes them
        // for every holder of the list. The selection may be the only city even when nothing is
        // stored.
        City selected = getSelectedCity();
        for (City city : all) {
            city.setSelected(selected != null && city.getId() == selected.getId());
        }
        return all;
    }

    public void selectCity(City city) {
        // Only the city id is written and the company choice is kept, so getSelectedCompany gives
        // null until the new city lists a company with the stored id.
        PreferenceStorage.putLong(SELECTED_CITY, city.getId());
    }

    /** The companies of the selected city. */
    public List<CompanyCriteria> getCompanies() {
        City city = getSelectedCity();
        // On this path callers get a new empty list. On the normal path they get the city's own
        // list.
        if (city == null || city.getCompanies() == null) return new ArrayList<>();

        long id = PreferenceStorage.getLong(SELECTED_COMPANY);
        for (CompanyCriteria company : city.getCompanies()) {
            company.setSelected(company.getCompanyId() == id);
        }
        // The city's own list, not a copy, now with its selected flags set.
        return city.getCompanies();
    }

    /** Another company's data must be loaded before the app goes on. */
    public void selectCompany(CompanyCriteria company) {
        // Re-selecting the current company keeps initialLoadDone, so choosing the same company
        // again does not force another start-up load.
        if (company.getCompanyId() != PreferenceStorage.getLong(SELECTED_COMPANY)) {
            initialLoadDone = false;
        }
        PreferenceStorage.putLong(SELECTED_COMPANY, company.getCompanyId());
    }

    private List<City> getStoredCities() {
        if (cities == null) {
            String stored = PreferenceStorage.getString(CITIES);
            // A missing key gives an empty list, which is cached too, so preferences are not read
            // again until loadCities replaces it.
            cities = stored == null ? new ArrayList<>() : parse(stored);
        }
        return cities;
    }

    private static List<City> parse(String json) {
        // The anonymous TypeToken subclass captures the generic List<City> type, which Gson needs
        // to build City elements.
        return new Gson().fromJson(json, new TypeToken<List<City>>() {}.getType());
    }
}
