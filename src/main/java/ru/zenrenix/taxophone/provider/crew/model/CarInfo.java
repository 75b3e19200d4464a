/*
 * Wraps a copy of a CrewData for display, adding a car photo that is held only in memory and
 * implementing Located for map placement. getTitle reads CrewDisplaySettings on each call, so the
 * title follows the current server configuration.
 */
package ru.zenrenix.taxophone.provider.crew.model;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.util.Locale;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.common.Located;
import ru.zenrenix.taxophone.provider.crew.data.settings.CrewDisplaySettings;
import ru.zenrenix.taxophone.utils.DrawableUtils;

/**
 * A crew as the app shows it: the server's crew item plus the car photo loaded for it.
 */
public class CarInfo extends CrewData implements Located {
    /**
     * transient, so Gson skips it; it stays null until setCarPhoto is called.
     */
    private transient Bitmap photo;

    CarInfo() {
    }

    public CarInfo(CrewData crew) {
        super(crew);
    }

    public static Drawable getDefaultPhoto() {
        return DrawableUtils.getDrawable(R.drawable.car_info_default_photo);
    }

    public long getId() {
        return crewId;
    }

    public double getRating() {
        return rating;
    }

    public boolean hasRating() {
        // A rating of 0, which is also what a missing rating becomes, counts as none.
        return rating > 0;
    }

    public String getRatingText() {
        // Formatted in the device locale, so 4.75 shows as "4.8", or as "4,8" in a locale that
        // uses a decimal comma.
        return String.format(Locale.getDefault(), "%.1f", rating);
    }

    public double getDistance() {
        return distance;
    }

    /** Whether the crew serves this client's active order. */
    public boolean isActive() {
        return active;
    }

    public boolean isFavorite() {
        // Any non-empty favourite kind marks a favourite; the value itself is not read here.
        return !TextUtils.isEmpty(favouriteKind);
    }

    public String getNumber() {
        return carNumber;
    }

    /**
     * The car (mark, model, colour by the car format) with its number, and the driver by the
     * driver format, put together by the crew format. Parts switched off in the settings are left
     * out.
     */
    @Override
    public String getTitle() {
        // Mark and model both follow isShowCarModel. With the default car format, mark "Kia",
        // model "Rio" and a hidden colour give "Kia Rio, ". If number "A123" is shown, the car
        // text becomes "Kia Rio, A123" once trim collapses the double space.
        String car = String.format(CrewDisplaySettings.getCarInfoFormat(),
                CrewDisplaySettings.isShowCarModel() ? text(carMark) : "",
                CrewDisplaySettings.isShowCarModel() ? text(carModel) : "",
                CrewDisplaySettings.isShowCarColor() ? text(carColor) : "");
        if (CrewDisplaySettings.isShowCarNumber() && !TextUtils.isEmpty(carNumber)) {
            car = car + " " + carNumber;
        }
        String driver = CrewDisplaySettings.isShowDriverName() && !TextUtils.isEmpty(driverName)
                ? String.format(CrewDisplaySettings.getDriverInfoFormat(), driverName) : "";
        // The car text is trimmed before it goes in, so its trailing comma does not end up inside
        // the crew text. The outer trim then removes what an empty driver part leaves behind.
        return trim(String.format(CrewDisplaySettings.getCrewInfoFormat(), trim(car), driver));
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    /** Drops the separators that hidden parts leave at either end. */
    private static String trim(String value) {
        // With every car part hidden, the default car format gives " , ", which becomes "". Runs
        // of two or more spaces are then collapsed to one.
        return value.replaceAll("^[\\s,]+|[\\s,]+$", "").replaceAll("\\s{2,}", " ");
    }

    @Override
    public double getLat() {
        return lat;
    }

    @Override
    public double getLon() {
        return lon;
    }

    @Override
    public boolean hasCoordinates() {
        // (0, 0) counts as no position, so a crew reported exactly there is treated as having no
        // coordinates.
        return lat != 0 || lon != 0;
    }

    public Bitmap getPhoto() {
        return photo;
    }

    public void setCarPhoto(Bitmap photo) {
        this.photo = photo;
    }
}
