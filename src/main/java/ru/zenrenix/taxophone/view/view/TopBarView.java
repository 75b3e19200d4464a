/*
 * Builds a horizontal bar in code, so it needs no layout file. The back button keeps its natural
 * width, and the title gets the rest of the row (width 0, weight 1); both are centred vertically.
 * Callers wire the back button through setClickListener and show or hide each child. The title
 * text is set in two steps: setTitle stores it and refreshTitle copies it into the view.
 */
package ru.zenrenix.taxophone.view.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.view.view.types.BarBackgroundType;

/**
 * The bar above a secondary screen: a back button and the screen title.
 */
public class TopBarView extends LinearLayout {
    private final Button backButton;
    private final TextView titleView;
    /**
     * Held until refreshTitle runs; setting it alone leaves the shown text as it was.
     */
    private String title;

    public TopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        backButton = new Button(context);
        backButton.setText(R.string.top_bar_back);
        addView(backButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        // Raw pixels, not dp, keep the title clear of the button and the right edge.
        titleView.setPadding(24, 0, 24, 0);
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // Every bar starts on the primary colour, which also makes the title white.
        setBackgroundType(BarBackgroundType.PRIMARY);
    }

    public void setClickListener(OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    /** Whether the back button and the right-hand control are shown; this bar has no right one. */
    public void setOptions(boolean showBack, boolean showRight) {
        backButton.setVisibility(showBack ? View.VISIBLE : View.GONE);
    }

    public void setShouldShowTitle(boolean shouldShowTitle) {
        titleView.setVisibility(shouldShowTitle ? View.VISIBLE : View.GONE);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void refreshTitle() {
        // A null title shows as empty text.
        titleView.setText(title);
    }

    public void setBackgroundType(BarBackgroundType type) {
        // Any type but SECONDARY_ACCENT gets the primary colour, PRIMARY included.
        int color = type == BarBackgroundType.SECONDARY_ACCENT ? R.color.accent : R.color.primary;
        setBackgroundColor(ContextCompat.getColor(getContext(), color));
        // The title is white whichever background is chosen.
        titleView.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
    }
}
