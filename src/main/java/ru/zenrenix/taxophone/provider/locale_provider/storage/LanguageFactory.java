/*
 * Builds Language objects of three types: system, usual and default. Each builder reuses the
 * stored row of that type when one exists and otherwise makes a new unsaved one.
 * LanguageRepository calls createLanguage, which picks a builder by type string and falls back to
 * the default language on any error. None of the builders saves; callers decide what to persist.
 */
package ru.zenrenix.taxophone.provider.locale_provider.storage;

import android.content.Context;

import com.activeandroid.query.Select;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.TaxophoneApplication;
import ru.zenrenix.taxophone.provider.locale_provider.models.Language;

class LanguageFactory {

    LanguageFactory() {
        // Package scope
    }

    private Language getDefaultLanguage() {
        Context context = TaxophoneApplication.getInstance().getApplicationContext();
        String defaultLocaleCode = context.getString(R.string.defaultLocale);
        Language defaultLanguage = new Select()
                .from(Language.class)
                .where("Type = ?", "type_default")
                .executeSingle();

        // The stored default row is reused only while its code still matches the defaultLocale
        // resource; otherwise a fresh default is built, so a changed resource value takes effect.
        if (defaultLanguage == null || !defaultLocaleCode.equals(defaultLanguage.getCode())) {
            defaultLanguage = new Language(defaultLocaleCode, "type_default");
        }

        return defaultLanguage;
    }

    private Language getUsualLanguage(String code) {
        Language usualLanguage = new Select()
                .from(Language.class)
                .where("Type = ?", "type_usual")
                .where("Code = ?", code)
                .executeSingle();

        if (usualLanguage == null)
            usualLanguage = new Language(code, "type_usual");

        return usualLanguage;
    }

    private static Language getSystemLanguage() {
        String systemLangCode = SystemLocale.getLanguage();
        Language systemLanguage = new Select()
                .from(Language.class)
                .where("Type = ?", "type_system")
                .executeSingle();

        // A stored system row gets its name and code refreshed in memory from the current device
        // locale; the change is persisted only if the caller saves it.
        if (systemLanguage == null)
            systemLanguage = new Language(systemLangCode, "type_system");
        else {
            systemLanguage.setName(Language.getSystemLanguageName());
            systemLanguage.setCode(systemLangCode);
        }

        return systemLanguage;
    }

    Language createLanguage(String type, final String langCode) {
        Language language;

        // Any exception is printed and replaced by the default language. This covers a null code
        // for a usual language, an unknown type and a failed query.
        try {
            switch (type) {
                case "type_system":
                    language = getSystemLanguage();
                    break;

                case "type_usual":
                    if (langCode == null) {
                        throw new Exception("Parameter 'langCode' must not be null for type 'USUAL'.");
                    }
                    language = getUsualLanguage(langCode);
                    break;

                case "type_default":
                    language = getDefaultLanguage();
                    break;

                default:
                    throw new Exception("Unknown Language type");
            }
        } catch (Exception e) {
            e.printStackTrace();
            language = getDefaultLanguage();
        }

        return language;
    }
}
