/*
 * Lists order requirements as rows with a check icon and a title. The checked state is not kept in
 * the adapter: each bind asks DataRepository whether the requirement is selected. After a
 * selection changes, the caller has to rebind rows, for example through setRequirements, for the
 * new state to show. Every row is passed to animateItem with its position.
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

import java.util.ArrayList;
import java.util.List;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.provider.dataRepository.DataRepository;
import ru.zenrenix.taxophone.provider.dataRepository.models.Requirement;
import ru.zenrenix.taxophone.utils.DrawableUtils;
import ru.zenrenix.taxophone.view.adapter.base.BaseListAdapter;

public class RequirementsAdapter extends BaseListAdapter<RequirementsAdapter.RequirementsViewHolder> {
    /**
     * Starts empty so getItemCount is 0 before setRequirements; setRequirements keeps the given
     * list reference.
     */
    private List<Requirement> requirements = new ArrayList<>();

    private Context context;

    public RequirementsAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return requirements.size();
    }

    @Override
    public RequirementsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_requirements, parent, false);

        return new RequirementsViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RequirementsViewHolder holder, int position) {
        holder.bind(requirements.get(position), position);
    }

    public void setRequirements(List<Requirement> requirements) {
        this.requirements = requirements;
        notifyDataSetChanged();
    }

    class RequirementsViewHolder extends RecyclerView.ViewHolder {
        private ViewGroup root;
        private TextView titleView;
        private ImageView iconView;

        RequirementsViewHolder(View itemView) {
            super(itemView);

            root = (ViewGroup) itemView.findViewById(R.id.item_requirements_view);
            titleView = (TextView) itemView.findViewById(R.id.item_requirements_title);
            iconView = (ImageView) itemView.findViewById(R.id.item_requirements_icon);
        }

        void bind(Requirement requirement, int position) {
            titleView.setText(requirement.getName());

            // A selected requirement gets the tinted active check icon and primary text, and an
            // unselected one the plain inactive icon and secondary text; both branches set icon
            // and color because holders are recycled.
            if (DataRepository.getInstance().isRequirementSelected(requirement)) {
                iconView.setImageDrawable(DrawableUtils.getTintedDrawable(R.drawable.icon_chek_active));
                titleView.setTextColor(ContextCompat.getColor(context, R.color.primary_text_color));
            } else {
                iconView.setImageResource(R.drawable.icon_chek_inactive);
                titleView.setTextColor(ContextCompat.getColor(context, R.color.secondary_text_color));
            }

            // Unlike the language list, every row is animated whatever its state.
            animateItem(root, position);
        }
    }
}
