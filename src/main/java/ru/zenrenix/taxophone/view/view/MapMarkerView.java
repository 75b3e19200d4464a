/*
 * The setters only store the layout, drawable and text, and nothing is shown until initViews
 * inflates the chosen layout and onLayoutReady copies the stored values into its views. The
 * required order is the setters, then initViews, then onLayoutReady. The layout resource must be
 * set before initViews is called.
 */
package ru.zenrenix.taxophone.view.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.view.view.container.AnimatedViewContainer;

/**
 * The look of one map marker: a picture with an optional label, inflated from the marker's own
 * layout (each marker layout has map_marker_image and map_marker_text). Map engines draw it into
 * a bitmap without attaching it, so they call initViews and onLayoutReady themselves.
 */
public class MapMarkerView extends AnimatedViewContainer {

    private int rootViewLayoutResource;
    private Drawable imageViewDrawable;
    private String textViewString;

    private ImageView imageView;
    private TextView textView;

    public MapMarkerView(Context context) {
        super(context);
    }

    public void setRootViewLayoutResource(@LayoutRes int rootViewLayoutResource) {
        this.rootViewLayoutResource = rootViewLayoutResource;
    }

    public void setImageViewDrawable(Drawable imageViewDrawable) {
        this.imageViewDrawable = imageViewDrawable;
    }

    public void setTextViewString(String textViewString) {
        this.textViewString = textViewString;
    }

    public void initViews() {
        // Removes the previous inflation, so calling initViews again with another layout does not
        // stack two markers.
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(rootViewLayoutResource, this, true);
        imageView = (ImageView) findViewById(R.id.map_marker_image);
        textView = (TextView) findViewById(R.id.map_marker_text);
    }

    @Override
    public void onLayoutReady() {
        // Both views stay null until initViews has run.
        imageView.setImageDrawable(imageViewDrawable);
        textView.setText(textViewString);
        // A null text hides the label so the image stands alone. An empty string still shows an
        // empty label view.
        textView.setVisibility(textViewString == null ? View.GONE : View.VISIBLE);
    }
}
