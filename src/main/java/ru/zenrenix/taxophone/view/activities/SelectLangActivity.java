/*
 * Shows the languages from LocaleManager's observable, applies the picked one through
 * LocaleManager, then closes. Loading runs on an IO thread and results arrive on the main thread.
 * There the languages field and the adapter are replaced together, so a click position indexes the
 * list the user sees. The subscription lives from onCreate to onDestroy.
 */
package ru.zenrenix.taxophone.view.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.provider.locale_provider.LocaleManager;
import ru.zenrenix.taxophone.provider.locale_provider.models.Language;
import ru.zenrenix.taxophone.provider.logging.ErrorReporter;
import ru.zenrenix.taxophone.view.adapter.LanguageAdapter;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Language picker. A pick is applied, stored and sent by LocaleManager.
 */
public class SelectLangActivity extends SelectListActivity {
    /**
     * Starts empty, matching the empty adapter, so no click can index past it before the first
     * list arrives.
     */
    private List<Language> languages = new ArrayList<>();
    private Subscription subscription;

    public static void start(Context context) {
        context.startActivity(new Intent(context, SelectLangActivity.class));
    }

    @Override
    protected int getTitleId() {
        return R.string.menu_item_lang;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LanguageAdapter adapter = new LanguageAdapter(this);
        adapter.setOnItemClickListener(position -> onLanguageSelected(languages.get(position)));
        listView.setAdapter(adapter);

        // Each emission replaces the list; an error is only reported and leaves the list as it
        // was, empty if nothing has arrived yet.
        subscription = LocaleManager.getInstance().observeLanguages()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    languages = list;
                    adapter.setLanguages(list);
                }, error -> ErrorReporter.getInstance().report(error));
    }

    private void onLanguageSelected(Language language) {
        LocaleManager.getInstance().setLanguage(language);
        finish();
    }

    @Override
    protected void onDestroy() {
        subscription.unsubscribe();
        super.onDestroy();
    }
}
