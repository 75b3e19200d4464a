/*
 * Drives AuthApiClient end to end against the test server. sendCode asks for an SMS code, the
 * helper reads that code back from the server, and register or login trade it for a session token
 * saved in AuthPrefs. The tests check the integer result codes and what is left of the saved
 * session after each step.
 */
package ru.zenrenix.taxophone.provider.auth.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.zenrenix.taxophone.TestApp;
import ru.zenrenix.taxophone.provider.auth.data.prefs.AuthPrefs;
import ru.zenrenix.taxophone.provider.preferences.PreferenceStorage;

@RunWith(RobolectricTestRunner.class)
public class AuthApiClientTest {
    private final AuthApiClient client = new AuthApiClient();

    private String sendCode(String phone, String name) {
        assertTrue(client.sendCode(phone, name).toBlocking().first());
        // The server keys its codes by digits and the plus sign only, so a number written with
        // spaces, brackets and dashes is reduced to those characters before the lookup.
        return TestApp.server().lastSmsCode(phone.replaceAll("[^0-9+]", ""));
    }

    private int register(String phone, String name, String code) {
        return client.register(phone, name, code).toBlocking().first();
    }

    private static String wrong(String code) {
        // Returns a four-digit code that can never equal the real one: 0000, unless the real code
        // is 0000, in which case 1111.
        return code.equals("0000") ? "1111" : "0000";
    }

    @Test
    public void codeErrors() {
        String phone = "+79990006002";
        // Codes seen in this test: 100 server unreachable, 101 wrong code, 102 no code on record,
        // 103 too many tries; 0 is success.
        assertEquals("no code requested", 102, register(phone, "Борис", "1234"));
        String code = sendCode(phone, "Борис");
        assertEquals(101, register(phone, "Борис", wrong(code)));
        assertEquals(101, register(phone, "Борис", wrong(code)));
        // The third wrong code fails and also discards the code, which is why the right code
        // afterwards gets 102 rather than 0.
        assertEquals("third wrong try", 103, register(phone, "Борис", wrong(code)));
        assertEquals("the code is gone", 102, register(phone, "Борис", code));
        assertEquals("", AuthPrefs.getSessionToken());

        // Same preference TestApp wrote the server URL into; pointing it at a port with nothing
        // listening makes the request fail to connect.
        PreferenceStorage.putString("ServerUrl", "http://127.0.0.1:1/");
        assertEquals("no server", 100, register(phone, "Борис", code));
    }

    @Test
    public void loginWithTheNameAndLosingTheSession() {
        String phone = "+7 (999) 000-60-03";
        // Registration through the formatted number also signs in, leaving a session token saved.
        assertEquals(0, register(phone, "Вера", sendCode(phone, "Вера")));
        String first = AuthPrefs.getSessionToken();
        assertTrue("the saved session is alive", client.checkSession(phone).toBlocking().first());

        // Logging in again with the registered name as password issues a new token rather than
        // reusing the saved one.
        assertEquals(0, (int) client.login(phone, "Вера").toBlocking().first());
        assertNotEquals(first, AuthPrefs.getSessionToken());
        assertFalse(AuthPrefs.getSessionToken().isEmpty());

        // A wrong password returns 101 and clears the saved token, after which checkSession
        // reports the session dead.
        assertEquals("wrong password", 101, (int) client.login(phone, "Вероника").toBlocking().first());
        assertEquals("", AuthPrefs.getSessionToken());
        assertFalse(client.checkSession(phone).toBlocking().first());
    }
}
