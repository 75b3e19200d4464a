/*
 * Keeps a static handle to the running Application so code without a Context can reach resources,
 * registers the four stored model classes with ActiveAndroid at start-up, and switches the app's
 * language at run time. The static getters return null, and getAppContext and the locale methods
 * fail, until the framework has created this object and run onCreate. Every later caller depends
 * on that start-up order.
 */
package ru.zenrenix.taxophone;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.activeandroid.ActiveAndroid;

import java.util.Locale;

import ru.zenrenix.taxophone.provider.address_history_provider.models.HistoryAddress;
import ru.zenrenix.taxophone.provider.locale_provider.models.Language;
import ru.zenrenix.taxophone.provider.news_provider.models.NewsItem;
import ru.zenrenix.taxophone.provider.taxi_company_provider.models.TaxiCompany;

/**
 * The application object: a static handle to the app context, the ORM start and the app locale.
 */
public class TaxophoneApplication extends Application {
    private static TaxophoneApplication instance;

    public static TaxophoneApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set right after super.onCreate, so code that runs later in start-up can already use the
        // static getters.
        instance = this;
        ActiveAndroid.initialize(this, HistoryAddress.class, Language.class, TaxiCompany.class, NewsItem.class);
    }

    /**
     * Applies the language to the default locale and to the app's resources; "ar" turns the
     * layout direction to right-to-left.
     */
    @SuppressWarnings("deprecation")
    public static void setLocale(String languageCode) {
        Locale locale = new Locale(languageCode);
        // Locale.setDefault changes the default for the whole process, so text formatted with the
        // default locale follows the new language, not only the resources.
        Locale.setDefault(locale);
        Resources resources = instance.getResources();
        Configuration config = getLocaleConfiguration(languageCode);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public static Configuration getLocaleConfiguration(String languageCode) {
        // Copies the current configuration so that only locale and layout direction change, and
        // the other settings such as screen size and orientation are kept.
        Configuration config = new Configuration(instance.getResources().getConfiguration());
        Locale locale = new Locale(languageCode);
        config.setLocale(locale);
        config.setLayoutDirection(locale);
        return config;
    }
}
