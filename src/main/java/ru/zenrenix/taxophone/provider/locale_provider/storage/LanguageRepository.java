/*
 * Keeps the Language table in the local ActiveAndroid database in step with the app's active
 * locale. Startup calls refreshLanguages and replaceUsualLanguages to build or rebuild the table,
 * and selectLanguage switches locale. replaceUsualLanguages and selectLanguage write on the io
 * scheduler, so they return before the database changes. The selection is a flag on one row, and
 * getSelectedLanguage reads it back, rebuilding system and default rows through LanguageFactory.
 */
package ru.zenrenix.taxophone.provider.locale_provider.storage;

import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.TaxophoneApplication;
import ru.zenrenix.taxophone.provider.logging.ErrorReporter;
import ru.zenrenix.taxophone.provider.locale_provider.models.Language;
import ru.zenrenix.taxophone.provider.locale_provider.models.LanguageComparator;

import rx.Observable;
import rx.schedulers.Schedulers;

public class LanguageRepository {

    private static LanguageFactory factory = new LanguageFactory();

    public static Language getSelectedLanguage() {
        Language selectedLanguage = new Select()
                .from(Language.class)
                .where("IsSelected = ?", true)
                .executeSingle();

        // System and default rows are rebuilt through the factory so their code follows the
        // current device locale or the defaultLocale resource; a usual row is returned as stored.
        if (selectedLanguage != null && selectedLanguage.getType().equals("type_system")) {
            selectedLanguage = factory.createLanguage("type_system", null);
        } else if (selectedLanguage != null && selectedLanguage.getType().equals("type_default")) {
            selectedLanguage = factory.createLanguage("type_default", null);
        }

        return selectedLanguage;
    }

    public static void refreshLanguages(List<String> langCodes) {
        List<String> transientLangCodes = new ArrayList<>(langCodes);
        List<Language> dbLanguages = getAllLanguages();

        List<String> dbLangCodes = new ArrayList<>();
        for (Language dbLanguage : dbLanguages) {
            dbLangCodes.add(dbLanguage.getCode());
        }

        // Rebuild the table when the supported list outgrows the stored one
        boolean appUpdated = transientLangCodes.size() > (dbLangCodes.size() - 1);
        // Example: with eight codes, one equal to the default, a rebuild stores seven usual rows
        // plus a default and a system row, nine in all. The next check is then 8 > 8 and fails. An
        // empty table gives 8 > -1, so any list triggers a rebuild.
        if (appUpdated) {
            deleteAll();
            replaceUsualLanguages(transientLangCodes);
        }
    }

    public static void applyLanguage(Language language) {
        // A null language, as on first run, becomes the default; a system language is rebuilt to
        // carry the current device code; a usual language passes through unchanged.
        if (language == null) {
            language = factory.createLanguage("type_default", null);
        } else if (language.getType().equals("type_system")) {
            language = factory.createLanguage("type_system", null);
        } else {
            selectLanguage(language);
            return;
        }

        selectLanguage(language);
    }

    private static void setSystemSelected(boolean selected) {
        Language systemLanguage = factory.createLanguage("type_system", null);
        systemLanguage.setSelected(selected);
        systemLanguage.save();
    }

    public static List<Language> getAllLanguages() {
        List<Language> languages = new Select()
                .from(Language.class)
                .execute();

        Collections.sort(languages, new LanguageComparator());
        return languages;
    }

    public static void replaceUsualLanguages(List<String> langCodes) {
        // Subscribing on immediate and observing on io runs the writes on a background thread, so
        // this returns before they finish. The transaction commits the three steps together. If
        // one throws, endTransaction runs without setTransactionSuccessful and rolls them back.
        Observable.just(langCodes)
                .subscribeOn(Schedulers.immediate())
                .observeOn(Schedulers.io())
                .subscribe(codes -> {
                    ActiveAndroid.beginTransaction();
                    try {
                        setSystemSelected(false);
                        selectDefaultLanguage();
                        saveUsualLanguages(codes);

                        ActiveAndroid.setTransactionSuccessful();
                    } finally {
                        ActiveAndroid.endTransaction();
                    }
                });
    }

    /**
     * The locale is applied at once on the caller's thread; then, on the io scheduler, the stored
     * selection changes and the code is sent to the server. Errors at any step are only logged.
     */
    public static void selectLanguage(Language language) {
        Observable.just(language)
                .subscribeOn(Schedulers.immediate())
                .map(lang -> {
                    String localeCode = lang.getCode();
                    if (lang.getType().equals("type_system")) {
                        // Take the code of the system language from the current system locale
                        localeCode = SystemLocale.getLanguage();
                        lang.setCode(localeCode);
                    }

                    TaxophoneApplication.setLocale(localeCode);

                    return lang;
                })
                .observeOn(Schedulers.io())
                .doOnNext(lang -> {
                    // Clearing must come first: getSelectedLanguage returns a single flagged row,
                    // so flagging the new row first would let clearSelection unflag it again.
                    clearSelection();
                    applyLanguageSelection(language);
                    // sendLanguage performs its request synchronously here on the io thread; the
                    // Observable it returns only carries the outcome and is not subscribed to.
                    LanguageUploader.sendLanguage(language);
                })
                .subscribe(uploaded -> {
                },
                throwable -> ErrorReporter.getInstance().logError(throwable));
    }

    private static void clearSelection() {
        Language currentLanguage = getSelectedLanguage();
        // Nothing is flagged before the first seeding, so there is nothing to clear.
        if (currentLanguage == null) return;

        currentLanguage.setSelected(false);
        currentLanguage.save();
    }

    private static void deleteAll() {
        new Delete()
                .from(Language.class)
                .execute();
    }

    private static void saveUsualLanguages(List<String> langCodes) {
        Context context = TaxophoneApplication.getInstance().getApplicationContext();
        String defLangCode = context.getString(R.string.defaultLocale);

        for (String code : langCodes) {
            // The default code is skipped because the default row already stands for it; each
            // other code gets one unselected usual row.
            if (code.equals(defLangCode)) continue;
            Language language = factory.createLanguage("type_usual", code);
            language.setSelected(false);
            language.save();
        }
    }

    private static void selectDefaultLanguage() {
        Language defaultLanguage = factory.createLanguage("type_default", null);
        defaultLanguage.setSelected(true);
        defaultLanguage.save();
    }

    private static void applyLanguageSelection(Language language) {
        // System and default go through their helpers so the saved object is the stored row of
        // that type, refreshed by the factory; a usual language is flagged and saved as given.
        switch (language.getType()) {
            case "type_system":
                setSystemSelected(true);
                break;
            case "type_default":
                selectDefaultLanguage();
                break;
            default:
                language.setSelected(true);
                language.save();
                break;
        }
    }
}
