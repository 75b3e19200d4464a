/*
 * Checks that LanguageUploader.sendLanguage reports false while no one is signed in, and true once
 * Robo.signIn has created a session on the test server.
 */
package ru.zenrenix.taxophone.provider.locale_provider.storage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.zenrenix.taxophone.Robo;
import ru.zenrenix.taxophone.provider.locale_provider.models.Language;

@RunWith(RobolectricTestRunner.class)
public class LanguageUploaderTest {
    @Test
    public void languageReachesTheServerOnlyWithASession() {
        Language english = new Language("en", "type_usual");
        // Runs before any sign-in in a fresh app, so no session can be left over.
        assertFalse("no session", LanguageUploader.sendLanguage(english).toBlocking().first());
        Robo.signIn("+79990006201", "Лев");
        assertTrue(LanguageUploader.sendLanguage(english).toBlocking().first());
    }
}
