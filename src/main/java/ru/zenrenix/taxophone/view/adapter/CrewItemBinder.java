/*
 * Binds one CarInfo onto an existing view that uses the same ids as the crew row layout, without a
 * ViewHolder. The star threshold, the favorite heart and the photo follow the same rules as
 * CrewAdapter. It differs in that the distance view is hidden when the formatted distance is
 * empty.
 */
package ru.zenrenix.taxophone.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.provider.crew.CrewRepository;
import ru.zenrenix.taxophone.provider.crew.model.CarInfo;
import ru.zenrenix.taxophone.utils.DrawableUtils;
import ru.zenrenix.taxophone.utils.TextFormatter;
import ru.zenrenix.taxophone.view.view.common.ViewBinder;

public class CrewItemBinder implements ViewBinder<CarInfo> {

    /**
     * Needed only to load the empty rating star drawable.
     */
    private Context context;

    public CrewItemBinder(Context context) {
        this.context = context;
    }

    @Override
    public void bind(View view, CarInfo carInfo) {

        // Views are looked up again on every call, and the passed view must contain all these ids.
        ViewGroup rootView = (ViewGroup) view.findViewById(R.id.item_root_view);
        ImageView photoView = (ImageView) view.findViewById(R.id.available_crew_photo);
        TextView titleView = (TextView) view.findViewById(R.id.available_crew_title);
        TextView distanceView = (TextView) view.findViewById(R.id.available_crew_distance);
        ImageView ratingStarView = (ImageView) view.findViewById(R.id.available_crew_rating_star);
        TextView ratingView = (TextView) view.findViewById(R.id.available_crew_rating);
        ImageView favoriteView = (ImageView) view.findViewById(R.id.available_crew_favorite_heart);

        titleView.setText(carInfo.getTitle());

        // The first format result decides visibility. Only a non-empty value goes on through
        // convert and a second format. An empty value hides the distance with GONE, so it takes no
        // space.
        String rawDistance = TextFormatter.format(carInfo.getDistance());
        if (!TextUtils.isEmpty(rawDistance)) {
            distanceView.setText(TextFormatter.format(TextFormatter.convert(rawDistance)));
            distanceView.setVisibility(View.VISIBLE);
        } else {
            distanceView.setVisibility(View.GONE);
        }

        // Ratings of 4.0 and above show the themed full star, and lower ratings show the empty
        // star from the context.
        ratingStarView.setImageDrawable(carInfo.getRating() >= 4.0
                ? DrawableUtils.getThemedDrawable(R.drawable.icon_rating_full)
                : ContextCompat.getDrawable(context, R.drawable.icon_rating_empty));
        // INVISIBLE keeps the star's space when the repository turns ratings off.
        ratingStarView.setVisibility(CrewRepository.getInstance().isRatingShown()
                ? View.VISIBLE
                : View.INVISIBLE);

        ratingView.setText(carInfo.getRatingText());
        // Shown only when the car has a rating, independent of the star's own visibility flag.
        ratingView.setVisibility(carInfo.hasRating() ? View.VISIBLE : View.INVISIBLE);

        favoriteView.setImageDrawable(DrawableUtils.getTintedDrawable(R.drawable.icon_favorite,
                R.color.enabled_heart_color));
        // Both the global favorites flag and the car's own favorite mark must be true for the
        // heart to appear.
        favoriteView.setVisibility(CrewRepository.getInstance().isFavoritesEnabled()
                && carInfo.isFavorite()
                ? View.VISIBLE
                : View.GONE);

        // When photos are off the image view is not changed, so it keeps its current image. A
        // missing bitmap falls back to the shared default photo.
        if (CrewRepository.getInstance().isShowCarPhoto()) {
            Bitmap photo = carInfo.getPhoto();
            if (photo != null) {
                photoView.setImageBitmap(photo);
            } else {
                photoView.setImageDrawable(CarInfo.getDefaultPhoto());
            }
        }
    }
}
