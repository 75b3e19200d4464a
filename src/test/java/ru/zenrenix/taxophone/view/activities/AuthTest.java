/*
 * Drives the sign-in screen the way a user does: text is appended into its fields, the footer
 * button's first child is clicked, and the test then waits on the screen or the test server. The
 * first test registers a new phone with the SMS code the server recorded and checks what is
 * stored. The second walks the error paths in order, because the early-repeat check depends on a
 * code having just been sent.
 */
package ru.zenrenix.taxophone.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.Robo;
import ru.zenrenix.taxophone.TestApp;
import ru.zenrenix.taxophone.provider.auth.data.prefs.AuthPrefs;
import ru.zenrenix.taxophone.view.activities.load.InitialActivity;

@RunWith(RobolectricTestRunner.class)
public class AuthTest {
    /**
     * Appends rather than replaces, so any text already in the field stays in front.
     */
    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).append(text);
    }

    /**
     * The footer is a container, so the click is sent to its first child.
     */
    private static void pressFooter(Activity screen) {
        ((ViewGroup) screen.findViewById(R.id.auth_button)).getChildAt(0).performClick();
    }

    /** Fills name and phone and asks for the code; returns once the code step shows. */
    private static void requestCode(AuthActivity auth, String name, String digits) {
        type(auth, R.id.auth_start_edit_name, name);
        type(auth, R.id.auth_start_edit_phone, digits);
        pressFooter(auth);
        // The code field exists only once the second step is shown, so its presence marks that
        // step.
        Robo.waitUntil("code step", () -> auth.findViewById(R.id.auth_end_edit_code) != null);
    }

    @Test
    public void newUserRegistersWithSmsCode() {
        Robolectric.buildActivity(InitialActivity.class).setup();
        AuthActivity auth = Robo.next(AuthActivity.class);
        requestCode(auth, "Борис", "9990001001");

        // The code comes from the test server's record of the last SMS sent to this number.
        type(auth, R.id.auth_end_edit_code, TestApp.server().lastSmsCode("+79990001001"));
        pressFooter(auth);
        // Start-up runs again after a code is accepted.
        Robo.next(InitialActivity.class);

        // Signed in now: start-up goes on to the city choice instead of sign-in.
        Robo.next(SelectCityActivity.class);
        assertFalse(AuthPrefs.getSessionToken().isEmpty());
        assertEquals("+7 (999) 000-10-01", AuthPrefs.getPhone());
        assertEquals("Борис", AuthPrefs.getPassword());
    }

    @Test
    public void emptyNameWrongCodeAndEarlyRepeatShowTheirMessages() {
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        pressFooter(auth);
        // With no name typed the check fails before any request is made, so the toast is already
        // there and no wait is needed.
        assertEquals(auth.getString(R.string.activity_auth_empty_name_error), ShadowToast.getTextOfLatestToast());

        requestCode(auth, "Вера", "9990001002");
        String code = TestApp.server().lastSmsCode("+79990001002");
        // Picks whichever of two fixed codes differs from the one sent, so the entry is always
        // wrong.
        type(auth, R.id.auth_end_edit_code, code.equals("1111") ? "2222" : "1111");
        pressFooter(auth);
        Robo.waitUntil("wrong code message", () -> auth.getString(R.string.activity_end_auth_error_101)
                .equals(ShadowToast.getTextOfLatestToast()));
        // A refused code leaves no session token behind.
        assertTrue(AuthPrefs.getSessionToken().isEmpty());

        // Back returns to the first step, where the footer asks again for a code for the same
        // number.
        auth.onBackPressed();
        pressFooter(auth);
        // Formatting with an empty argument gives the fixed start of the message, which the wait
        // compares against.
        String tooEarly = auth.getString(R.string.activity_auth_too_frequent_sms_error, "");
        // String.valueOf covers the null text before any toast has been shown; the toast must end
        // in a countdown of the form 02:ss or 03:ss.
        Robo.waitUntil("too early message", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(tooEarly)
                && ShadowToast.getTextOfLatestToast().matches(".*0[23]:\\d\\d"));
        // The recorded code for the number is unchanged, so no new SMS was sent.
        assertEquals(code, TestApp.server().lastSmsCode("+79990001002"));
    }
}
