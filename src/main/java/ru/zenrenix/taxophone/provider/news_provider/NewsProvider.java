/*
 * Keeps company news in the local NewsItem table in step with the server and tells listeners when
 * items are saved. getItems and getItem are cold Observables: each subscription fetches the key's
 * news, merges it into the table through fetch, then reads the table, all on whatever scheduler
 * the subscriber chooses. setCurrent records which item is open, and markNewsRead later reads that
 * id to send the read mark. storeItem saves an item and then emits it on changes, the subject that
 * getChanges hands out.
 */
package ru.zenrenix.taxophone.provider.news_provider;

import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import ru.zenrenix.taxophone.api.zenrenix.ApiClient;
import ru.zenrenix.taxophone.provider.auth.AuthManager;
import ru.zenrenix.taxophone.provider.logging.ErrorReporter;
import ru.zenrenix.taxophone.provider.news_provider.models.NewsItem;
import ru.zenrenix.taxophone.provider.order.api.OrderApi;
import ru.zenrenix.taxophone.utils.TimeUtils;
import rx.Observable;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

/**
 * Company news: fetched from the server, kept in the NewsItem table with the read marks, newest
 * first. Also holds the item currently opened (by the list or by a news push).
 */
public class NewsProvider {
    private static NewsProvider instance;

    /**
     * A hot subject: a subscriber sees only the items saved after it subscribed, and nothing is
     * replayed.
     */
    private final PublishSubject<Object> changes = PublishSubject.create();
    /**
     * Set by setCurrent and read by markNewsRead at the moment of its call.
     */
    private Long currentItemId;
    private String currentKey;

    public static synchronized NewsProvider getInstance() {
        if (instance == null) {
            instance = new NewsProvider();
        }
        return instance;
    }

    /** The stored items of the key after an update from the server (kept as they are when it fails). */
    public Observable<List<NewsItem>> getItems(String key) {
        // When the server answer brings no data, fetch returns early and the stored items are
        // still listed.
        return Observable.fromCallable(() -> {
            fetch(key);
            return findItems(key);
        });
    }

    public Observable<NewsItem> getItem(Long id, String key) {
        return Observable.fromCallable(() -> {
            // The table is tried first, so a known item needs no request; only a miss fetches the
            // key and looks again.
            NewsItem item = findItem(id);
            if (item == null) {
                fetch(key);
                item = findItem(id);
            }
            if (item == null) {
                // An item still missing after the fetch ends the Observable with an error rather
                // than a null value.
                throw new NoSuchElementException("No news item " + id);
            }
            return item;
        });
    }

    /** Emits after an item was saved or stored. */
    public Observable<?> getChanges() {
        return changes;
    }

    public void setCurrent(Long id, String key) {
        currentItemId = id;
        currentKey = key;
    }

    public Long getCurrentItemId() {
        return currentItemId;
    }

    public String getCurrentKey() {
        return currentKey;
    }

    /** An item from a "client_news" push; null without a numeric news_id. */
    public NewsItem parseItem(Map<String, String> data) {
        try {
            // Long.parseLong throws NumberFormatException on null as well, so a push without
            // news_id also gives null. Items built from a push start unread.
            long id = Long.parseLong(data.get("news_id"));
            return new NewsItem(id, data.get("key"), data.get("header"), data.get("body"),
                    TimeUtils.parseDate(data.get("date")), false);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public void saveItem(NewsItem item) {
        storeItem(item);
    }

    public void storeItem(NewsItem item) {
        // The item is saved before the emission, so listeners that read the table on a change
        // already find it there.
        item.save();
        changes.onNext(item);
    }

    /** Sends the read mark of the current item (of the whole key when none is current). */
    public void markNewsRead(String vtmKey) {
        // The id and token are read now, on the caller's thread, so a later setCurrent does not
        // change which item gets marked.
        final Long id = currentItemId;
        final String token = AuthManager.getInstance().getSessionToken();
        // Runs on the io scheduler. The reply is ignored, and an error is only reported, with no
        // retry.
        Observable.fromCallable(() -> ApiClient.getInstance().markNewsRead(token, vtmKey, id))
                .subscribeOn(Schedulers.io())
                .subscribe(response -> {
                }, error -> ErrorReporter.getInstance().report(error));
    }

    /** Stores the server's items of the key; a read mark kept here stays set. */
    private void fetch(String key) {
        // dataOf gives null when the server was not reached or the code is nonzero; in that case
        // nothing is stored.
        JsonObject data = OrderApi.dataOf(ApiClient.getInstance().getNews(AuthManager.getInstance().getSessionToken(), key));
        if (data == null) {
            return;
        }
        for (JsonElement element : data.getAsJsonArray("news")) {
            JsonObject news = element.getAsJsonObject();
            // Each item needs an id, header, body and date. key and read are optional, and a
            // missing key falls back to the one requested.
            NewsItem fetched = new NewsItem(news.get("id").getAsLong(),
                    news.has("key") ? news.get("key").getAsString() : key,
                    news.get("header").getAsString(),
                    news.get("body").getAsString(),
                    TimeUtils.parseDate(news.get("date").getAsString()),
                    news.has("read") && news.get("read").getAsBoolean());

            NewsItem stored = findItem(fetched.getItemId());
            if (stored != null) {
                // Read marks only go from unread to read here: a stored true survives a false from
                // the server.
                fetched.setWasRead(fetched.isWasRead() || stored.isWasRead());
                // The stored row is changed in place, so it keeps its row id.
                stored.update(fetched);
                stored.save();
            } else {
                fetched.save();
            }
        }
    }

    private NewsItem findItem(Long id) {
        // ItemId is unique, so at most one row matches.
        return new Select().from(NewsItem.class).where("ItemId = ?", id).executeSingle();
    }

    private List<NewsItem> findItems(String key) {
        From query = new Select().from(NewsItem.class);
        // A null key reads the items of every key.
        List<NewsItem> items = key == null ? query.execute() : query.where("VtmKey = ?", key).execute();
        // Sorted in memory, with the newest date first.
        Collections.sort(items, (a, b) -> b.getDate().compareTo(a.getDate()));
        return items;
    }
}
