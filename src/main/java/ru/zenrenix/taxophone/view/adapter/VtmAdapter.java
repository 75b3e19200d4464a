/*
 * Displays company criteria as rows with a name, a selection icon, a comment line and a logo
 * loaded by Glide. Each row's selected look comes from the item's own isSelected flag, so the
 * adapter keeps no selection state. setVtms replaces the list and redraws every row, and each
 * bound row is passed to animateItem with its position.
 */
package ru.zenrenix.taxophone.view.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.provider.settings.models.CompanyCriteria;
import ru.zenrenix.taxophone.utils.DrawableUtils;
import ru.zenrenix.taxophone.view.adapter.base.BaseListAdapter;

public class VtmAdapter extends BaseListAdapter<VtmAdapter.VtmViewHolder> {
    /**
     * Starts empty so getItemCount returns 0 until setVtms is called; setVtms keeps the caller's
     * list reference.
     */
    private List<CompanyCriteria> vtms = new ArrayList<>();

    private Context context;

    public VtmAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return vtms.size();
    }

    @Override
    public VtmViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View listItemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_vtm, parent, false);

        return new VtmViewHolder(listItemView);
    }

    @Override
    public void onBindViewHolder(VtmViewHolder holder, int position) {
        holder.bind(vtms.get(position), position);
    }

    public void setVtms(List<CompanyCriteria> vtms) {
        this.vtms = vtms;
        notifyDataSetChanged();
    }

    class VtmViewHolder extends RecyclerView.ViewHolder {
        private ViewGroup root;

        private ImageView checkersIcon;
        private TextView nameView;
        private TextView commentView;
        private ImageView logoView;

        VtmViewHolder(View itemView) {
            super(itemView);
            root = (ViewGroup) itemView.findViewById(R.id.item_vtm_view);

            checkersIcon = (ImageView) itemView.findViewById(R.id.item_vtm_checkers);
            nameView = (TextView) itemView.findViewById(R.id.item_vtm_name);
            commentView = (TextView) itemView.findViewById(R.id.item_vtm_comment);
            logoView = (ImageView) itemView.findViewById(R.id.item_vtm_logo);
        }

        void bind(CompanyCriteria vtm, int position) {
            nameView.setText(vtm.getName());

            // The selected icon is tinted through DrawableUtils, while the unselected one is
            // loaded plain from the adapter's context.
            if (vtm.isSelected()) {
                checkersIcon.setImageDrawable(DrawableUtils.getTintedDrawable(R.drawable.icon_taxi_select));
                commentView.setVisibility(View.VISIBLE);
            } else {
                checkersIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_taxi_select_off));
                // INVISIBLE rather than GONE keeps the comment's space, so the row height stays
                // the same when the selection toggles.
                commentView.setVisibility(View.INVISIBLE);
            }

            // The launcher icon is shown as a placeholder while the logo loads, and fitCenter
            // scales the logo to fit inside logoView while keeping its proportions.
            Glide.with(context)
                    .load(vtm.getLogoUrl())
                    .fitCenter()
                    .placeholder(ContextCompat.getDrawable(context, R.drawable.ic_launcher))
                    .into(logoView);

            animateItem(root, position);
        }
    }
}
