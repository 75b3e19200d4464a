/*
 * Keeps loaded companies as JSON in preferences, one key per company name, plus a key naming the
 * current company. saveCompany writes both keys, and loadCurrentCompany follows the stored name to
 * the company's own key. One shared Gson converts through the registered serializer and
 * deserializer.
 */
package ru.zenrenix.taxophone.provider.storage;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Modifier;

import ru.zenrenix.taxophone.provider.preferences.PreferenceStorage;
import ru.zenrenix.taxophone.provider.taxi_company_provider.data.TaxiCompanyDeserializer;
import ru.zenrenix.taxophone.provider.taxi_company_provider.data.TaxiCompanySerializer;
import ru.zenrenix.taxophone.provider.taxi_company_provider.models.TaxiCompanyItem;

/**
 * Keeps each loaded company as JSON in preferences under its name, and which one is current.
 */
public class TaxiCompanyStorage {
    /**
     * A company named "abc" is stored under "TaxiCompany_abc".
     */
    private static final String COMPANY_PREFIX = "TaxiCompany_";
    private static final String CURRENT_COMPANY = "CurrentTaxiCompany";

    private static TaxiCompanyStorage instance;

    /**
     * Besides the static and transient fields Gson skips by default, final fields are skipped too,
     * so they are neither saved nor restored. Writing uses TaxiCompanySerializer and reading uses
     * TaxiCompanyDeserializer.
     */
    private final Gson gson = new GsonBuilder()
            .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
            .registerTypeAdapter(TaxiCompanyItem.class, new TaxiCompanySerializer())
            .registerTypeAdapter(TaxiCompanyItem.class, new TaxiCompanyDeserializer())
            .create();

    public static TaxiCompanyStorage getInstance() {
        // Checks once without the lock and again inside it, so only the first calls pay for
        // synchronisation and one instance is made.
        if (instance == null) {
            synchronized (TaxiCompanyStorage.class) {
                if (instance == null) {
                    instance = new TaxiCompanyStorage();
                }
            }
        }

        return instance;
    }

    /** Null when no company was saved yet. */
    public TaxiCompanyItem loadCurrentCompany() {
        String name = PreferenceStorage.getString(CURRENT_COMPANY);
        // A current name whose company entry is missing also gives null, through loadCompany.
        return name == null ? null : loadCompany(name);
    }

    /** Null when this company was never saved. */
    public TaxiCompanyItem loadCompany(String companyName) {
        String json = PreferenceStorage.getString(COMPANY_PREFIX + companyName);
        return json == null ? null : gson.fromJson(json, TaxiCompanyItem.class);
    }

    /** Saves the company and makes it the current one. */
    public void saveCompany(TaxiCompanyItem company, String companyName) {
        // The company is written before its name becomes current, so the current name points at an
        // entry that has already been put.
        PreferenceStorage.putString(COMPANY_PREFIX + companyName, gson.toJson(company, TaxiCompanyItem.class));
        PreferenceStorage.putString(CURRENT_COMPANY, companyName);
    }
}
