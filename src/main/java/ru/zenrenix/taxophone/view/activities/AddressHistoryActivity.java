/*
 * Lists saved history addresses. They are loaded on an IO thread and shown on the main thread, and
 * a local list keeps positions that match the adapter rows. A row tap stores the choice in
 * AddressHistoryManager and closes the screen. A delete tap removes the entry from both the local
 * list and the manager. The empty view follows whether the local list has any entries.
 */
package ru.zenrenix.taxophone.view.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.provider.address_history_provider.AddressHistoryManager;
import ru.zenrenix.taxophone.provider.address_history_provider.models.HistoryAddress;
import ru.zenrenix.taxophone.provider.logging.ErrorReporter;
import ru.zenrenix.taxophone.view.activities.base.BaseActivity;
import ru.zenrenix.taxophone.view.adapter.AddressHistoryAdapter;
import ru.zenrenix.taxophone.view.adapter.base.DeletableItemAdapter;
import ru.zenrenix.taxophone.view.view.TopBarView;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * The addresses of past orders. Picking one keeps it as the last address (the order screen takes
 * it up when it comes back) and closes the screen; the delete control removes it from the history.
 */
public class AddressHistoryActivity extends BaseActivity {

    /**
     * Holds the load subscription so that onDestroy can cancel a load that has not finished.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private final AddressHistoryAdapter adapter = new AddressHistoryAdapter();
    /**
     * Row positions index into this list; it is replaced by the loaded list and shrinks with each
     * deletion.
     */
    private List<HistoryAddress> addresses = new ArrayList<>();
    private View emptyView;

    public static void start(Context context) {
        context.startActivity(new Intent(context, AddressHistoryActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_history);

        TopBarView topBar = setUpTopBar();
        topBar.setTitle(getString(R.string.menu_item_address_history));
        topBar.refreshTitle();

        emptyView = findViewById(R.id.address_history_empty);

        RecyclerView list = (RecyclerView) findViewById(R.id.address_history_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        adapter.setListener(new DeletableItemAdapter.Listener() {
            @Override
            public void onItemClick(int position) {
                // The position is read from addresses, the same list the adapter was given, so the
                // row and the entry agree.
                AddressHistoryManager.getInstance().setLastAddress(addresses.get(position));
                finish();
            }

            @Override
            public void onDeleteClick(int position) {
                // remove(position) returns the entry it took out, and that entry is the one handed
                // to the manager.
                AddressHistoryManager.getInstance().removeAddress(addresses.remove(position));
                // every row is bound again, so the positions its clicks carry stay right
                adapter.notifyDataSetChanged();
                showEmptyState();
            }
        });

        // The load runs on an IO thread and its callback on the main thread, where views may be
        // touched. On failure the error is only reported and the list stays empty.
        subscriptions.add(AddressHistoryManager.getInstance().loadValidAddresses()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loaded -> {
                    addresses = loaded;
                    adapter.setAddresses(addresses);
                    showEmptyState();
                }, throwable -> ErrorReporter.getInstance().report(throwable)));
    }

    private void showEmptyState() {
        emptyView.setVisibility(addresses.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Unsubscribes a pending load so its callback never touches the views of this destroyed
        // screen.
        subscriptions.clear();
        super.onDestroy();
    }
}
