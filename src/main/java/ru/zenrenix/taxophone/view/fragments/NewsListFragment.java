/*
 * Lists the news items for the account's news key and reports taps to a NewsListListener. onCreate
 * subscribes to NewsProvider change events, and each event reloads the list. onViewCreated sets up
 * the RecyclerView and loads the list once. Results arrive on the main thread: a non-empty list
 * replaces items and the adapter contents and shows the list, while an empty one hides the list
 * and shows the empty message. A tap stores the item's id and key as NewsProvider's current item,
 * which NewsDetailFragment reads, before onNewsSelected is called.
 */
package ru.zenrenix.taxophone.view.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.provider.account.AccountProvider;
import ru.zenrenix.taxophone.provider.logging.ErrorReporter;
import ru.zenrenix.taxophone.provider.news_provider.NewsProvider;
import ru.zenrenix.taxophone.provider.news_provider.models.NewsItem;
import ru.zenrenix.taxophone.view.adapter.NewsAdapter;
import ru.zenrenix.taxophone.view.fragments.base.BaseFragment;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class NewsListFragment extends BaseFragment {
    private RecyclerView listView;
    private TextView emptyView;

    private NewsAdapter adapter;
    private NewsListListener listener;
    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * The same list the adapter shows, so a click position indexes the tapped item. It starts
     * empty.
     */
    private List<NewsItem> items = new ArrayList<>();

    private void setupList() {
        showEmptyMessage();

        adapter = new NewsAdapter(getContext());
        // setCurrent runs before onNewsSelected, so the screen that opens next finds the new
        // selection already stored.
        adapter.setOnItemClickListener(i -> {
            Long itemId = items.get(i).getItemId();
            String key = items.get(i).getVtmKey();
            NewsProvider.getInstance().setCurrent(itemId, key);

            listener.onNewsSelected();
        });
        listView.setAdapter(adapter);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    private void loadNews() {
        String key = AccountProvider.getInstance().getNewsKey();
        Subscription sub = NewsProvider.getInstance().getItems(key)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> {
                    // For an empty result, items and the adapter keep their previous content; only
                    // the visibility switches to the empty view.
                    if (items.size() > 0) {
                        this.items = items;
                        adapter.setNewsItems(items);

                        listView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    } else {
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }, throwable -> ErrorReporter.getInstance().report(throwable));

        subscriptions.add(sub);
    }

    public void showEmptyMessage() {
        if (emptyView != null) {
            emptyView.setText(R.string.fragment_news_list_empty_msg);
        }
    }

    public void setListener(NewsListListener listener) {
        this.listener = listener;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every change event, whatever item it carries, triggers a full reload through loadNews.
        Subscription news = NewsProvider.getInstance().getChanges()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(item ->
                    loadNews(), throwable ->
                           ErrorReporter.getInstance().report(throwable));
        // Each loadNews call also adds its own subscription to this composite.
        subscriptions.add(news);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news_list, container, false);
    }

    @Override
    public void onDestroy() {
        // Cancels the change subscription and any loads that are still pending.
        subscriptions.clear();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emptyView = view.findViewById(R.id.news_list_empty);
        listView = view.findViewById(R.id.news_list_recycler);

        // setupList runs first because the load result writes into the adapter it creates.
        setupList();
        loadNews();
    }

    public interface NewsListListener {
        void onNewsSelected();
    }
}
