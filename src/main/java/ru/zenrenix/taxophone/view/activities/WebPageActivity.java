/*
 * Base for screens that show one web page: onCreate sets the title, then asks the subclass through
 * prepareContent whether content is ready. If it is, a WebFragment is added and its callbacks hide
 * the progress bar, adding an error toast on failure. If not, the failure path runs at once and no
 * fragment is added.
 */
package ru.zenrenix.taxophone.view.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.Toast;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.view.activities.base.BaseActivity;
import ru.zenrenix.taxophone.view.fragments.WebFragment;
import ru.zenrenix.taxophone.view.view.TopBarView;

/**
 * A screen showing one WebFragment under a top bar, with a progress bar until the page loads.
 * WebFragment picks the page by the type of this activity.
 */
public abstract class WebPageActivity extends BaseActivity implements WebFragment.WebFragmentListener {
    private TopBarView topBar;
    private View progressBar;

    @StringRes
    protected abstract int getTitleId();

    /** Feeds the value WebFragment reads for this screen; false when there is none. */
    protected abstract boolean prepareContent();

    private void updateTitle() {
        topBar.setTitle(getString(getTitleId()));
        topBar.refreshTitle();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page);

        topBar = setUpTopBar();
        updateTitle();

        // Must be found before prepareContent, since the failure branch below hides it.
        progressBar = findViewById(R.id.web_page_progress);

        if (prepareContent()) {
            WebFragment fragment = new WebFragment();
            fragment.setListener(this);
            // The listener is set before adding so the load callbacks reach this activity.
            addFragment(R.id.web_page_container, fragment);
        } else {
            onPageFailed();
        }
    }

    @Override
    public void onPageLoaded() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onPageFailed() {
        // Also called directly from onCreate, so the toast shows both for missing content and for
        // a page that failed to load.
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, R.string.activity_web_page_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateTitle();
    }
}
