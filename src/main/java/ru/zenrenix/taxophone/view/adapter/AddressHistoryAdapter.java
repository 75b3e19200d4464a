/*
 * Shows saved history addresses in a RecyclerView, each row with a delete icon. setAddresses swaps
 * in a new list and redraws everything. Each bind builds the row title, adding an entrance
 * abbreviation when one exists. It then hands the row and its delete icon, with the row's
 * position, to the DeletableItemAdapter click helpers.
 */
package ru.zenrenix.taxophone.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.TaxophoneApplication;
import ru.zenrenix.taxophone.provider.address_history_provider.models.HistoryAddress;
import ru.zenrenix.taxophone.view.adapter.base.DeletableItemAdapter;

public class AddressHistoryAdapter extends DeletableItemAdapter<AddressHistoryAdapter.AddressViewHolder> {

    /**
     * Starts empty, so getItemCount returns 0 until setAddresses is called.
     */
    private List<HistoryAddress> addresses = new ArrayList<>();

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    @Override
    public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_address_history, parent, false);
        return new AddressViewHolder(view);
    }

    /**
     * Keeps the caller's list reference, not a copy. A null list would make getItemCount throw.
     */
    public void setAddresses(List<HistoryAddress> addresses) {
        this.addresses = addresses;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(AddressViewHolder holder, int position) {
        holder.bind(addresses.get(position), position);
    }

    class AddressViewHolder extends RecyclerView.ViewHolder {

        private ViewGroup rootView;
        private TextView titleView;
        private TextView subtitleView;
        private ImageView deleteButton;

        AddressViewHolder(View view) {
            super(view);
            rootView = (ViewGroup) view.findViewById(R.id.item_address_history_view);
            titleView = (TextView) view.findViewById(R.id.item_address_history_title);
            subtitleView = (TextView) view.findViewById(R.id.item_address_history_subtitle);
            deleteButton = (ImageView) view.findViewById(R.id.item_address_history_delete);
        }

        void bind(HistoryAddress item, int position) {
            String title = item.getTitle();
            String entrance = item.getEntrance();
            // TextUtils.isEmpty treats null and "" alike, so only a real entrance extends the
            // title. For example, title "Lenina 5" with entrance "2" becomes "Lenina 5" followed
            // by the entrance_abbreviation string formatted with "2".
            if (!TextUtils.isEmpty(entrance)) {
                title += TaxophoneApplication.getInstance().getString(R.string.entrance_abbreviation, entrance);
            }
            titleView.setText(title);
            subtitleView.setText(item.getSubtitle());
            // The position captured at bind time is what the click and delete callbacks receive.
            bindItemClick(rootView, position);
            bindDeleteClick(deleteButton, position);
        }
    }
}
