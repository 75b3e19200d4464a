/*
 * Base for the picker screens: it inflates a top bar over a RecyclerView with a linear layout.
 * Subclasses supply the title and, after super.onCreate, attach their adapter to listView. The
 * title is read from getTitleId during onCreate, so a subclass must return it without relying on
 * its own later setup.
 */
package ru.zenrenix.taxophone.view.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.view.activities.base.BaseActivity;
import ru.zenrenix.taxophone.view.view.TopBarView;

/**
 * A picker screen: a top bar over one list.
 */
public abstract class SelectListActivity extends BaseActivity {
    private TopBarView topBar;
    protected RecyclerView listView;

    @StringRes
    protected abstract int getTitleId();

    private void updateTitle() {
        topBar.setTitle(getString(getTitleId()));
        topBar.refreshTitle();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_list);

        topBar = setUpTopBar();
        updateTitle();

        listView = findViewById(R.id.select_list_recycler);
        listView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateTitle();
        // Subclasses set the adapter, so it may be absent; when present, all rows are rebound.
        if (listView.getAdapter() != null) {
            listView.getAdapter().notifyDataSetChanged();
        }
    }
}
