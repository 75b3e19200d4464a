/*
 * Rebuilds the configuration on each configuration change before passing it up the activity chain.
 */
package ru.zenrenix.taxophone.view.activities.base;

import android.content.res.Configuration;

import ru.zenrenix.taxophone.TaxophoneApplication;
import ru.zenrenix.taxophone.provider.locale_provider.LocaleManager;
import ru.zenrenix.taxophone.provider.locale_provider.models.Language;
import ru.zenrenix.taxophone.provider.logging.ErrorReporter;

//Применяется язык системы, если выбран системный тип языка, иначе выбранный в приложении
class LocaleActivity extends BaseActivity {
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        ErrorReporter.getInstance().log(LocaleActivity.class, "onConfigurationChanged");

        final Language language = LocaleManager.getCurrentLanguage();
        final String languageCode = language.getCode();
        // Only a language whose type is "type_system" follows the new system locale; any other
        // type keeps its stored code. The superclass receives this rebuilt configuration instead
        // of newConfig.
        final Configuration config = TaxophoneApplication.getLocaleConfiguration(language.getType().equals("type_system")
                ? newConfig.locale.getLanguage()
                : languageCode);

        super.onConfigurationChanged(config);
    }
}
