/*
 * Reads the map of push fields passed under PUSH_EXTRA and stores its type and the whole map in
 * the PushProvider singleton. It then starts InitialActivity or MainActivity and closes itself.
 * The push is stored before either start, so whichever screen comes next can already read it.
 */
package ru.zenrenix.taxophone.view.activities.load;

import android.os.Bundle;

import java.util.Map;

import ru.zenrenix.taxophone.provider.city.CityProvider;
import ru.zenrenix.taxophone.provider.push_provider.PushProvider;
import ru.zenrenix.taxophone.view.activities.MainActivity;
import ru.zenrenix.taxophone.view.activities.base.BaseActivity;

/**
 * Opened by a push notification: leaves the push in PushProvider for the first loaded screen and
 * goes on into the app. It shows nothing itself.
 */
public class PushActivity extends BaseActivity {
    private static final String PUSH_EXTRA = "ru.zenrenix.taxophone.push_extra";

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Map<String, String> data = (Map<String, String>) getIntent().getSerializableExtra(PUSH_EXTRA);
        if (data != null) {
            PushProvider.getInstance().setPushType(data.get("type"));
            PushProvider.getInstance().setPushData(data);
        }

        if (CityProvider.getInstance().isInitialLoadRequired()) {
            InitialActivity.start(this);
        } else {
            MainActivity.start(this);
        }
        // Finishing takes this invisible screen off the back stack, so Back from the next screen
        // does not land here.
        finish();
    }
}
