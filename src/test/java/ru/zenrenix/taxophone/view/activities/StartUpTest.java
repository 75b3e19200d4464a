/*
 * Checks that a client who is already signed in and has chosen a company lands on MainActivity's
 * order screen when the app is launched through InitialActivity.
 */
package ru.zenrenix.taxophone.view.activities;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.Robo;
import ru.zenrenix.taxophone.view.activities.load.InitialActivity;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    // A new user's start-up (to sign-in and back) is AuthTest.newUserRegistersWithSmsCode.

    @Test
    public void signedInClientWithCompanyLandsOnOrderScreen() {
        // Sign-in and company choice are made through Robo before the launch.
        Robo.signIn("+79990002001", "Анна");
        Robo.chooseCompany();
        Robolectric.buildActivity(InitialActivity.class).setup();
        // Robo.next takes the MainActivity that InitialActivity started.
        MainActivity main = Robo.next(MainActivity.class);
        assertTrue(main.findViewById(R.id.main_order_button).isShown());
    }
}
