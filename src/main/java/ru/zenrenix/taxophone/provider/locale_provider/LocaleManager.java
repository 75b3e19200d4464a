/*
 * Entry point for the app's language handling: it holds the supported language codes and hands
 * reads and writes of the stored selection to LanguageRepository. On startup loadLocale seeds or
 * rebuilds the language table and applies the chosen language. setLanguage applies a later choice.
 */
package ru.zenrenix.taxophone.provider.locale_provider;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import ru.zenrenix.taxophone.TaxophoneApplication;
import ru.zenrenix.taxophone.provider.logging.ErrorReporter;
import ru.zenrenix.taxophone.provider.locale_provider.models.Language;
import ru.zenrenix.taxophone.provider.locale_provider.storage.LanguageRepository;
import ru.zenrenix.taxophone.provider.locale_provider.storage.SystemLocale;

import rx.Observable;

public class LocaleManager {

    /**
     * Bare ISO language codes, compared with Locale.getLanguage() values; the list's size also
     * decides in refreshLanguages whether the stored table is rebuilt.
     */
    public final static List<String> supportedLocales = Arrays.asList(
            "az",
            "de",
            "en",
            "lt",
            "ru",
            "uk",
            "uz",
            "ar" // RTL
    );

    private static LocaleManager instance;

    /**
     * Creates the single instance lazily, checking again under the class lock so two threads
     * cannot both construct it.
     */
    public static LocaleManager getInstance() {
        if (instance == null) {
            synchronized (LocaleManager.class) {
                if (instance == null) {
                    instance = new LocaleManager();
                }
            }
        }

        return instance;
    }

    public static Language getCurrentLanguage() {
        return LanguageRepository.getSelectedLanguage();
    }

    public void setLanguage(Language language) {
        LanguageRepository.selectLanguage(language);
    }

    public void loadLocale() {
        ErrorReporter.getInstance().log(LocaleManager.class, "LOADING", "I started");
        // Read before any rebuild, so the choice from an earlier run survives a table reset; null
        // means no row is selected yet, as on first run.
        Language currentLanguage = LanguageRepository.getSelectedLanguage();

        if (currentLanguage == null) LanguageRepository.replaceUsualLanguages(supportedLocales);
        LanguageRepository.refreshLanguages(supportedLocales);
        LanguageRepository.applyLanguage(currentLanguage);
    }

    public Observable<List<Language>> observeLanguages() {
        // Deferred so the table is queried at each subscription rather than when this method is
        // called.
        return Observable.defer(() -> Observable.just(LanguageRepository.getAllLanguages()));
    }

    public boolean isSystemLocaleUnsupported() {
        String systemLocale = SystemLocale.getLanguage();
        return !supportedLocales.contains(systemLocale);
    }

    public Locale getCurrentLocale() {
        return TaxophoneApplication.getInstance().getResources().getConfiguration().locale;
    }
}
