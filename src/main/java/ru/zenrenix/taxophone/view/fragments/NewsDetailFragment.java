/*
 * Shows one news item, the one NewsProvider currently marks as selected. onCreate copies the
 * current item id and key. onViewCreated binds the title and body views and starts the load, which
 * is fetched on the io scheduler and delivered on the main thread. There the texts are filled, the
 * listener receives the display date, and the item is marked read. Errors are sent to
 * ErrorReporter and then signalled through onLoadFailed. The subscription is kept in a
 * CompositeSubscription that onDestroy clears.
 */
package ru.zenrenix.taxophone.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.provider.logging.ErrorReporter;
import ru.zenrenix.taxophone.provider.news_provider.NewsProvider;
import ru.zenrenix.taxophone.provider.news_provider.models.NewsItem;
import ru.zenrenix.taxophone.view.fragments.base.BaseFragment;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class NewsDetailFragment extends BaseFragment {
    private TextView titleView;
    private TextView textView;

    private NewsDetailListener listener;
    private Long newsId;
    private String newsKey;
    /**
     * clear() unsubscribes everything held, so a load still running is dropped when the fragment
     * is destroyed.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    private void loadNewsItem() {
        Subscription sub = NewsProvider.getInstance().getItem(this.newsId, this.newsKey)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(newsItem -> {
                    titleView.setText(newsItem.getHeader());
                    textView.setText(newsItem.getBody());
                    // getDisplayDate needs a Context, so it is read here, while the fragment
                    // delivers on the main thread.
                    listener.onContentLoaded(newsItem.getDisplayDate(getContext()));
                    markAsRead(newsItem);
                }, throwable -> {
                    ErrorReporter.getInstance().report(throwable);
                    listener.onLoadFailed();
                });

        subscriptions.add(sub);
    }

    /**
     * Only an unread item causes writes: its flag is set, the item is stored, and the provider is
     * told by its key. An item already read is left as is.
     */
    private void markAsRead(NewsItem item) {
        if (!item.isWasRead()) {
            item.setWasRead(true);
            NewsProvider.getInstance().storeItem(item);
            NewsProvider.getInstance().markNewsRead(item.getVtmKey());
        }
    }

    public void setListener(NewsDetailListener listener) {
        this.listener = listener;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The id and key are read once, so changing the current selection later does not change
        // what this instance loads.
        newsId = NewsProvider.getInstance().getCurrentItemId();
        newsKey = NewsProvider.getInstance().getCurrentKey();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news_detail, container, false);
    }

    @Override
    public void onDestroy() {
        subscriptions.clear();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleView = view.findViewById(R.id.news_detail_title);
        textView = view.findViewById(R.id.news_detail_text);

        loadNewsItem();
    }

    public interface NewsDetailListener {
        void onContentLoaded(String time);
        void onLoadFailed();
    }
}
