package ru.zenrenix.taxophone.view.activities;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.zenrenix.taxophone.Robo;
import ru.zenrenix.taxophone.view.activities.load.InitialActivity;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    @Test
    public void newUserLandsOnSignIn() {
        Robolectric.buildActivity(InitialActivity.class).setup();
        AuthActivity auth = Robo.next(AuthActivity.class);
        assertTrue(auth.findViewById(ru.zenrenix.taxophone.R.id.auth_fragment_container).isShown());
    }

    @Test
    public void signedInClientWithCompanyLandsOnOrderScreen() {
        Robo.signIn("+79990002001", "Анна");
        Robo.chooseCompany();
        Robolectric.buildActivity(InitialActivity.class).setup();
        MainActivity main = Robo.next(MainActivity.class);
        assertTrue(main.findViewById(ru.zenrenix.taxophone.R.id.main_order_button).isShown());
    }
}
