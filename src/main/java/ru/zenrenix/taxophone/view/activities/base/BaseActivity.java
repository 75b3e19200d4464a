/*
 * Base activity with two helpers every screen uses: swapping a fragment into a container and
 * setting up the shared top bar. The top bar's button calls onBackPressed, so a subclass
 * overriding Back changes the bar button too.
 */
package ru.zenrenix.taxophone.view.activities.base;

import android.annotation.SuppressLint;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.view.view.TopBarView;
import ru.zenrenix.taxophone.view.view.types.BarBackgroundType;

/**
 * Root of the app's screens.
 */
@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity {

    /**
     * Puts the fragment into the container in place of whatever is there, without a back stack.
     */
    protected void addFragment(@IdRes int containerId, Fragment fragment) {
        // commitAllowingStateLoss doesn't throw if the state is already saved, at the cost that
        // such a change can be lost on restore.
        getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * The bar of a secondary screen (its layout's top_bar_view): back button, title, accent colour.
     */
    protected TopBarView setUpTopBar() {
        TopBarView topBar = findViewById(R.id.top_bar_view);
        topBar.setOptions(true, false);
        topBar.setShouldShowTitle(true);
        topBar.setBackgroundType(BarBackgroundType.SECONDARY_ACCENT);
        topBar.setClickListener(v -> onBackPressed());
        return topBar;
    }
}
