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
}
