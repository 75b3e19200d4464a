/*
 * Supplies a RecyclerView with one AddressView per suggested address, each set to the suggested
 * display mode. The list is replaced as a whole through setAddresses, which redraws every row.
 * Binding also passes each view and its position to animateItem from BaseListAdapter.
 */
package ru.zenrenix.taxophone.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import ru.zenrenix.taxophone.view.adapter.base.BaseListAdapter;
import ru.zenrenix.taxophone.view.view.AddressView;
import ru.zenrenix.taxophone.view.view.models.AddressDisplayingType;
import ru.zenrenix.taxophone.view.view.models.SuggestedAddress;

public class AddressAdapter extends BaseListAdapter<AddressAdapter.AddressViewHolder> {
    /**
     * Starts empty, so getItemCount returns 0 until setAddresses is called; setAddresses keeps the
     * caller's list reference instead of a copy.
     */
    private ArrayList<SuggestedAddress> addresses = new ArrayList<>();

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    @Override
    public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row view is built in code rather than inflated, and AddressViewHolder casts itemView
        // back to AddressView, so the holder must only ever receive an AddressView.
        AddressView view = new AddressView(parent.getContext());

        return new AddressViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AddressViewHolder holder, int position) {
        holder.bind(addresses.get(position), position);
    }

    public void setAddresses(ArrayList<SuggestedAddress> addresses) {
        this.addresses = addresses;
        // There is no diff between the old and new lists, so every visible row is rebound.
        notifyDataSetChanged();
    }

    public class AddressViewHolder extends RecyclerView.ViewHolder {
        private AddressView addressView;

        public AddressViewHolder(View itemView) {
            super(itemView);

            addressView = (AddressView) itemView;
        }

        public void bind(SuggestedAddress suggestedAddresses, int position) {
            addressView.setSuggestedDisplayingAddress(suggestedAddresses);
            // The display type is set on every bind because holders are recycled and may come from
            // rows drawn differently.
            addressView.setDisplayingType(AddressDisplayingType.SUGGESTED);

            animateItem(addressView, position);
        }
    }
}
