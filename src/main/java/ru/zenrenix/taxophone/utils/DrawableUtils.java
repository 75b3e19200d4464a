/*
 * Loads drawables from the app context, optionally tinted with a colour resource, and makes
 * bitmaps from Base64 text or from a detached view. All tinting goes through the two-argument
 * getTintedDrawable, which the accent and themed versions call with the accent colour.
 */
package ru.zenrenix.taxophone.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.Base64;
import android.view.View;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.TaxophoneApplication;

public class DrawableUtils {
    public static Drawable getDrawable(@DrawableRes int drawableRes) {
        return ContextCompat.getDrawable(TaxophoneApplication.getInstance(), drawableRes);
    }

    /** The drawable in the accent colour, which marks the active state. */
    public static Drawable getTintedDrawable(@DrawableRes int drawableRes) {
        return getTintedDrawable(drawableRes, R.color.accent);
    }

    public static Drawable getTintedDrawable(@DrawableRes int drawableRes, @ColorRes int colorRes) {
        // mutate() gives this drawable its own state, so the tint does not spread to other uses of
        // the same resource.
        Drawable drawable = DrawableCompat.wrap(getDrawable(drawableRes)).mutate();
        DrawableCompat.setTint(drawable, ContextCompat.getColor(TaxophoneApplication.getInstance(), colorRes));
        return drawable;
    }

    public static Drawable getThemedDrawable(@DrawableRes int drawableRes) {
        // Same result as getTintedDrawable with one argument: the accent tint.
        return getTintedDrawable(drawableRes);
    }

    /** A Base64-encoded image, or null when the text is empty or not an image. */
    public static Bitmap decodeImage(String base64) {
        if (base64 == null || base64.isEmpty()) return null;
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            // BitmapFactory returns null when the bytes are not a decodable image; malformed
            // Base64 instead throws, and that is caught below.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Measures, lays out and draws a view that is not attached to a window. */
    public static Bitmap createBitmapFromView(View view) {
        // Unspecified specs let the view take its natural size.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        // At least 1 pixel each way, since a bitmap with width or height 0 cannot be created.
        int width = Math.max(1, view.getMeasuredWidth());
        int height = Math.max(1, view.getMeasuredHeight());
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
