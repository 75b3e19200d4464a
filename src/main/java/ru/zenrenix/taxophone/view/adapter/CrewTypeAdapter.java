/*
 * Lists crew groups as selectable rows showing name, minimum cost, cars, per-km text, an optional
 * image and a class icon, with one row drawn as selected at a time. Selection is tracked twice:
 * selectedCrewType holds the chosen group's data, and selectedHolder holds the view holder
 * currently painted as selected. bind re-derives the highlight by comparing ids, and select
 * repaints the previous holder as unselected. A tap on the highlighted row reports
 * onSelectedClicked, and a tap elsewhere highlights that row with animation; afterwards, if the
 * position is valid and a listener is set, onCrewTypeClicked receives the group.
 */
package ru.zenrenix.taxophone.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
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
import ru.zenrenix.taxophone.provider.crewgroup.model.CrewGroup;
import ru.zenrenix.taxophone.provider.taximeter.OrderManager;
import ru.zenrenix.taxophone.utils.DimensionUtils;
import ru.zenrenix.taxophone.utils.DrawableUtils;
import ru.zenrenix.taxophone.view.adapter.base.SelectableItemAdapter;

public class CrewTypeAdapter extends SelectableItemAdapter<CrewTypeAdapter.CrewTypeViewHolder> {
    private List<CrewGroup> crewTypes = new ArrayList<>();

    private Context context;

    /**
     * Set by setSelectedCrewType or by a tap when a listener exists; bind compares its id with
     * each group to decide which row is drawn as selected.
     */
    private CrewGroup selectedCrewType;
    /**
     * The holder currently painted as selected, kept so select can repaint it when another row
     * takes over; bind clears it when a recycled holder now shows a different group.
     */
    private CrewTypeViewHolder selectedHolder;
    private CrewTypeListener listener;

    public CrewTypeAdapter(Context context) {
        this.context = context;
        setAnimationDuration(250);
    }

    @Override
    public int getItemCount() {
        return crewTypes.size();
    }

    @Override
    public CrewTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View listItemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_crew_type, parent, false);

        return new CrewTypeViewHolder(listItemView);
    }

    @Override
    public void onBindViewHolder(CrewTypeViewHolder holder, int position) {
        CrewGroup crewType = crewTypes.get(position);
        holder.bind(crewType);
    }

    /**
     * Unlike the other adapters' setters, this does not notify the adapter, so rows already on
     * screen keep their old data until the caller refreshes.
     */
    public void setCrewTypes(List<CrewGroup> crewTypes) {
        this.crewTypes = crewTypes;
    }

    public void setSelectedCrewType(CrewGroup selectedCrewType) {
        // Also does not notify; the highlight only moves once rows are rebound.
        this.selectedCrewType = selectedCrewType;
    }

    public void setListener(CrewTypeListener listener) {
        this.listener = listener;
    }

    public interface CrewTypeListener {
        void onCrewTypeClicked(CrewGroup crewType);
        void onSelectedClicked();
    }

    class CrewTypeViewHolder extends RecyclerView.ViewHolder {
        private ViewGroup root;

        private TextView titleView;
        private TextView subtitleView;

        private ImageView radioButton;
        private ImageView crewIcon;
        private ImageView crewImage;

        private TextView shortDescriptionView;
        private TextView fullDescriptionView;

        public CrewTypeViewHolder(View itemView) {
            super(itemView);

            root = (ViewGroup) itemView.findViewById(R.id.list_item_crew_type_root_view);

            titleView = (TextView) itemView.findViewById(R.id.crew_type_item_title);
            subtitleView = (TextView) itemView.findViewById(R.id.crew_type_item_subtitle);

            radioButton = (ImageView) itemView.findViewById(R.id.crew_type_item_radio_button);
            crewIcon = (ImageView) itemView.findViewById(R.id.crew_type_item_crew_icon);
            crewImage = (ImageView) itemView.findViewById(R.id.crew_type_item_crew_image);

            shortDescriptionView = (TextView) itemView.findViewById(R.id.crew_type_item_short_description);
            fullDescriptionView = (TextView) itemView.findViewById(R.id.crew_type_item_full_description);

            root.setOnClickListener(v -> {
                // A tap on the already highlighted row only informs the listener; with no listener
                // it falls into the else branch and reselects the same row, running the animation
                // again.
                if (this == selectedHolder && listener != null) {
                    listener.onSelectedClicked();
                } else {
                    select(this);
                    animateSelection(root);
                }

                // getLayoutPosition is -1 while the holder is not laid out, and such taps are
                // skipped. selectedCrewType is only updated when a listener is set, so without one
                // the highlight is lost the next time the row is rebound.
                int position = getLayoutPosition();
                if (position >= 0 && listener != null) {
                    selectedCrewType = crewTypes.get(position);
                    listener.onCrewTypeClicked(selectedCrewType);
                }
            });
        }

        /** Метод для заполнения View данными об экипаже */
        private void bind(CrewGroup crewType) {
            titleView.setText(crewType.getName());

            String formatedPrice = OrderManager.getInstance().formatCost(crewType.getMinCost());
            subtitleView.setText(formatedPrice);

            // Each optional text is hidden with GONE when empty so it takes no space, and set
            // VISIBLE again otherwise because a recycled holder may come from a row where it was
            // hidden.
            if (crewType.getCars().isEmpty()) {
                shortDescriptionView.setVisibility(View.GONE);
            } else {
                shortDescriptionView.setVisibility(View.VISIBLE);
                shortDescriptionView.setText(crewType.getCars());
            }

            if (crewType.getMinCostForKmTextFormat().isEmpty()) {
                fullDescriptionView.setVisibility(View.GONE);
            } else {
                fullDescriptionView.setVisibility(View.VISIBLE);
                fullDescriptionView.setText(crewType.getMinCostForKmTextFormat());
            }

            // Высота элемента зависит от наличия изображения экипажа
            if (crewType.getImgPath().isEmpty()) {
                crewImage.setVisibility(View.GONE);

                // Rows are 66 dp tall without an image and 90 dp with one, converted to pixels
                // before being applied.
                setItemHeight(root, DimensionUtils.dpToPx(66));
            } else {
                crewImage.setVisibility(View.VISIBLE);

                // Glide loads the image from the path into crewImage; the height is set right
                // after, so it does not depend on the load finishing.
                Glide.with(root.getContext())
                        .load(crewType.getImgPath())
                        .into(crewImage);

                setItemHeight(root, DimensionUtils.dpToPx(90));
            }

            // The icon is first drawn inactive; if this row matches the selection, select below
            // redraws it active.
            updateIcon(this, false);

            // Groups are matched by id rather than by reference, so a reloaded list of new objects
            // keeps its highlight: with a selected group of id 5, the new group whose id equals 5
            // is the one drawn as selected.
            if (selectedCrewType != null && crewType.getId().equals(selectedCrewType.getId())) {
                select(this);
                showSelection(root);
            } else {
                deselect(this);
                // Clearing the field stops a recycled holder that now shows another group from
                // being treated as the selected row when tapped.
                if (selectedHolder == this) selectedHolder = null;
            }
        }

        /**
         * Paints the holder with accent text, the tinted active radio icon, a fully opaque image
         * and the active class icon, then hands the selection over to it.
         */
        private void select(CrewTypeViewHolder holder) {
            holder.titleView.setTextColor(ResourcesCompat.getColor(holder.root.getContext().getResources(), R.color.accent, holder.root.getContext().getTheme()));
            holder.subtitleView.setTextColor(ResourcesCompat.getColor(holder.root.getContext().getResources(), R.color.accent, holder.root.getContext().getTheme()));
            holder.radioButton.setImageDrawable(DrawableUtils.getTintedDrawable(R.drawable.icon_radio_button_active));
            holder.crewImage.setAlpha(1.0f);

            updateIcon(holder, true);

            // Repaints the previously selected holder first, so that only one row looks selected.
            if (selectedHolder != null && selectedHolder != holder) {
                deselect(selectedHolder);
            }

            selectedHolder = holder;
        }

        private void updateIcon(CrewTypeViewHolder holder, boolean selected) {
            // getAdapterPosition is -1 when the holder has no position in the adapter, and then
            // the current icon is left unchanged.
            int position = holder.getAdapterPosition();
            if (position < 0) return;
            CrewGroup crewType = crewTypes.get(position);

            Drawable crewIcon;

            // The group type picks the icon set: economy, business, cargo uses the freight icons,
            // comfort uses the family icons. Active icons are tinted through DrawableUtils and
            // inactive ones are loaded plain from the adapter's context.
            if (crewType.getCrewGroupType().equals("economy")) {
                if (selected) {
                    crewIcon = DrawableUtils.getTintedDrawable(R.drawable.icon_economy_class_active);
                } else {
                    crewIcon = ContextCompat.getDrawable(CrewTypeAdapter.this.context, R.drawable.icon_economy_class_inactive);
                }
            } else if (crewType.getCrewGroupType().equals("business")) {
                if (selected) {
                    crewIcon = DrawableUtils.getTintedDrawable(R.drawable.icon_business_class_active);
                } else {
                    crewIcon = ContextCompat.getDrawable(CrewTypeAdapter.this.context, R.drawable.icon_business_class_inactive);
                }
            } else if (crewType.getCrewGroupType().equals("cargo")) {
                if (selected) {
                    crewIcon = DrawableUtils.getTintedDrawable(R.drawable.icon_freight_class_active);
                } else {
                    crewIcon = ContextCompat.getDrawable(CrewTypeAdapter.this.context, R.drawable.icon_freight_class_inactive);
                }
            } else if (crewType.getCrewGroupType().equals("comfort")) {
                if (selected) {
                    crewIcon = DrawableUtils.getTintedDrawable(R.drawable.icon_family_class_active);
                } else {
                    crewIcon = ContextCompat.getDrawable(CrewTypeAdapter.this.context, R.drawable.icon_family_class_inactive);
                }
            } else {
                // Неизвестный тип отображается как эконом
                if (selected) {
                    crewIcon = DrawableUtils.getTintedDrawable(R.drawable.icon_economy_class_active);
                } else {
                    crewIcon = ContextCompat.getDrawable(CrewTypeAdapter.this.context, R.drawable.icon_economy_class_inactive);
                }
            }

            holder.crewIcon.setImageDrawable(crewIcon);
        }

        /**
         * Undoes select: secondary text color, the inactive radio icon, the image faded to 30%
         * opacity and the inactive class icon. It leaves selectedHolder unchanged; callers manage
         * that field.
         */
        private void deselect(CrewTypeViewHolder holder) {
            holder.titleView.setTextColor(ResourcesCompat.getColor(holder.root.getContext().getResources(), R.color.secondary_text_color, holder.root.getContext().getTheme()));
            holder.subtitleView.setTextColor(ResourcesCompat.getColor(holder.root.getContext().getResources(), R.color.secondary_text_color, holder.root.getContext().getTheme()));
            holder.radioButton.setImageResource(R.drawable.icon_radio_button_inactive);
            holder.crewImage.setAlpha(0.3f);

            updateIcon(holder, false);
        }
    }
}
