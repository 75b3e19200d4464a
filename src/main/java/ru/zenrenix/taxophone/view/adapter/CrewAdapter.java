/*
 * Shows available crews (CarInfo) using one layout that holds both a crew section and an
 * empty-state section. An empty list still yields one row, whose bind hides the crew section and
 * shows the "no crews" text. For real crews, bind fills the title, distance, rating, favorite
 * heart and optional photo, using feature flags from CrewRepository. The root view of whatever row
 * is bound at position 0 is stored in currentRootView.
 */
package ru.zenrenix.taxophone.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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
import ru.zenrenix.taxophone.provider.crew.CrewRepository;
import ru.zenrenix.taxophone.provider.crew.model.CarInfo;
import ru.zenrenix.taxophone.utils.DrawableUtils;
import ru.zenrenix.taxophone.utils.TextFormatter;
import ru.zenrenix.taxophone.view.adapter.base.BaseListAdapter;

public class CrewAdapter extends BaseListAdapter<CrewAdapter.CrewViewHolder> {

    private Context context;
    /**
     * Starts empty, so before setCrews the adapter shows the single empty-state row.
     */
    private List<CarInfo> crews = new ArrayList<>();
    /**
     * Set in onBindViewHolder each time position 0 binds, whether that row is a crew or the empty
     * state.
     */
    private View currentRootView;

    public CrewAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // An empty list still shows one row with the "no crews" message
        return crews.isEmpty() ? 1 : crews.size();
    }

    @Override
    public CrewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_selected_crew_info_view, parent, false);
        return new CrewViewHolder(view);
    }

    public void setCrews(List<CarInfo> crews) {
        this.crews = crews;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(CrewViewHolder holder, int position) {
        // For an empty list the only position is 0, and it binds null. That picks the empty-state
        // branch, so crews.get is never called on an empty list.
        holder.bind(crews.isEmpty() ? null : crews.get(position), position);
        if (position == 0) {
            currentRootView = holder.getRootView();
        }
    }

    public class CrewViewHolder extends RecyclerView.ViewHolder {

        private ViewGroup rootView;
        private ImageView photoView;
        private TextView titleView;
        private TextView distanceView;
        private ImageView ratingStarView;
        private TextView ratingView;
        private ImageView favoriteView;
        private TextView noCrewsTextView;

        private ViewGroup emptyView;
        private ViewGroup itemRootView;

        public CrewViewHolder(View view) {
            super(view);
            emptyView = (ViewGroup) view.findViewById(R.id.available_crew_empty);
            itemRootView = (ViewGroup) view.findViewById(R.id.available_crew_item_root);
            rootView = (ViewGroup) view.findViewById(R.id.item_root_view);
            photoView = (ImageView) view.findViewById(R.id.available_crew_photo);
            titleView = (TextView) view.findViewById(R.id.available_crew_title);
            distanceView = (TextView) view.findViewById(R.id.available_crew_distance);
            ratingStarView = (ImageView) view.findViewById(R.id.available_crew_rating_star);
            ratingView = (TextView) view.findViewById(R.id.available_crew_rating);
            favoriteView = (ImageView) view.findViewById(R.id.available_crew_favorite_heart);
            noCrewsTextView = (TextView) view.findViewById(R.id.available_crews_no_available_crews_text);
        }

        /**
         * A rating of 4.0 or more gets the themed full star, and anything lower gets the plain
         * empty star; for example, 4.0 is full and 3.9 is empty. Visibility follows the repository
         * flag, and INVISIBLE keeps the star's space in the row.
         */
        private void bindRatingStar(CarInfo carInfo) {
            ratingStarView.setImageDrawable(carInfo.getRating() >= 4.0
                    ? DrawableUtils.getThemedDrawable(R.drawable.icon_rating_full)
                    : ContextCompat.getDrawable(context, R.drawable.icon_rating_empty));
            ratingStarView.setVisibility(CrewRepository.getInstance().isRatingShown()
                    ? View.VISIBLE
                    : View.INVISIBLE);
        }

        /**
         * Text visibility depends on hasRating, not on the star flag, so the number can show while
         * the star is hidden and the reverse.
         */
        private void bindRatingText(CarInfo carInfo) {
            ratingView.setText(carInfo.getRatingText());
            ratingView.setVisibility(carInfo.hasRating() ? View.VISIBLE : View.INVISIBLE);
        }

        void bind(CarInfo carInfo, int position) {

            if (carInfo != null) {

                // Both sections are switched on every bind, because a recycled holder may last
                // have shown the empty state.
                itemRootView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);

                titleView.setText(carInfo.getTitle());

                // Distance goes through TextFormatter.format, then convert, then format again.
                // Whatever that chain returns is shown; an empty result is not hidden here.
                String distance = TextFormatter.format(TextFormatter.convert(TextFormatter.format(carInfo.getDistance())));

                distanceView.setText(distance);

                bindRatingStar(carInfo);
                bindRatingText(carInfo);

                // The heart drawable is set on every bind, but it shows only when favorites are
                // enabled and this car is a favorite. GONE frees its space.
                favoriteView.setImageDrawable(DrawableUtils.getTintedDrawable(R.drawable.icon_favorite,
                        R.color.enabled_heart_color));
                favoriteView.setVisibility(CrewRepository.getInstance().isFavoritesEnabled()
                        && carInfo.isFavorite()
                        ? View.VISIBLE
                        : View.GONE);

                // With car photos switched off, photoView is left untouched and keeps whatever
                // image it already had. A car without a bitmap gets the shared default photo.
                if (CrewRepository.getInstance().isShowCarPhoto()) {
                    Bitmap photo = carInfo.getPhoto();
                    if (photo != null) {
                        photoView.setImageBitmap(photo);
                    } else {
                        photoView.setImageDrawable(CarInfo.getDefaultPhoto());
                    }
                }
                // Only real crew rows get a click binding in this method.
                bindClick(rootView, position);

            } else {

                itemRootView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);

                // The empty row gets its message from a fixed string resource.
                noCrewsTextView.setText(R.string.available_crews_no_available_crews);

            }
        }

        /**
         * Lets onBindViewHolder record the position-0 root view.
         */
        ViewGroup getRootView() {
            return rootView;
        }
    }
}
