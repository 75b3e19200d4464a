/*
 * Shows the news list or one item in the same container, swapping fragments without a back stack,
 * so detailShown alone records which one is up. NewsProvider's current item is the shared state:
 * onCreate opens the detail when an item is set, and every return to the list clears it. The list
 * fragment reports a pick. The detail fragment reports either its loaded time, used as the title,
 * or a failure, which falls back to the list with a toast.
 */
package ru.zenrenix.taxophone.view.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Toast;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.provider.news_provider.NewsProvider;
import ru.zenrenix.taxophone.view.activities.base.BaseActivity;
import ru.zenrenix.taxophone.view.fragments.NewsDetailFragment;
import ru.zenrenix.taxophone.view.fragments.NewsListFragment;
import ru.zenrenix.taxophone.view.view.TopBarView;

/**
 * News list, and the item picked from it. When an item is current on start (a news push made it
 * so), that item opens first; Back from an item returns to the list, which drops the current item.
 */
public class NewsActivity extends BaseActivity implements NewsListFragment.NewsListListener,
        NewsDetailFragment.NewsDetailListener {

    private TopBarView topBar;
    private NewsListFragment listFragment;
    /**
     * True while the detail fragment is in the container; onBackPressed and onConfigurationChanged
     * branch on it.
     */
    private boolean detailShown;

    public static void start(Context context) {
        context.startActivity(new Intent(context, NewsActivity.class));
    }

    private void showList() {
        detailShown = false;
        // Clearing the current item here means a later start opens the list, not the last item.
        NewsProvider.getInstance().setCurrent(null, null);
        topBar.setTitle(getString(R.string.menu_item_news));
        topBar.refreshTitle();

        // A new fragment is made each time, and the field keeps it so onConfigurationChanged can
        // reach the one on screen.
        listFragment = new NewsListFragment();
        listFragment.setListener(this);
        addFragment(R.id.news_container, listFragment);
    }

    private void showDetail() {
        detailShown = true;
        NewsDetailFragment detailFragment = new NewsDetailFragment();
        detailFragment.setListener(this);
        addFragment(R.id.news_container, detailFragment);
    }

    @Override
    public void onNewsSelected() {
        showDetail();
    }

    @Override
    public void onContentLoaded(String time) {
        topBar.setTitle(time);
        topBar.refreshTitle();
    }

    @Override
    public void onLoadFailed() {
        Toast.makeText(this, R.string.activity_news_load_error, Toast.LENGTH_SHORT).show();
        showList();
    }

    @Override
    public void onBackPressed() {
        // The top bar's back button also lands here, since setUpTopBar wires it to onBackPressed.
        if (detailShown) {
            showList();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!detailShown) {
            topBar.setTitle(getString(R.string.menu_item_news));
            topBar.refreshTitle();
            listFragment.showEmptyMessage();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        topBar = setUpTopBar();

        if (NewsProvider.getInstance().getCurrentItemId() != null) {
            showDetail();
        } else {
            showList();
        }
    }
}
