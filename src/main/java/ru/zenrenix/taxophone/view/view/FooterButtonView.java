/*
 * A FrameLayout holding one full-width Button created in code. The setters pass text, the click
 * listener, colours and the enabled state on to that button rather than to the frame.
 */
package ru.zenrenix.taxophone.view.view;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * The wide action button at the bottom of a screen.
 */
public class FooterButtonView extends FrameLayout {
    private final Button button;

    public FooterButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        button = new Button(context);
        addView(button, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(@StringRes int textRes) {
        button.setText(textRes);
    }

    public void setClickListener(OnClickListener listener) {
        button.setOnClickListener(listener);
    }

    /**
     * Enabled state is set on both the frame and the button, because the frame's own state does
     * not reach its child and the click listener sits on the button.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        button.setEnabled(enabled);
    }

    public void setTextColor(@ColorRes int colorRes) {
        button.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    /**
     * Overridden so the colour paints the button instead of the frame behind it. The frame's own
     * background is left unchanged.
     */
    @Override
    public void setBackgroundColor(@ColorInt int color) {
        button.setBackgroundColor(color);
    }
}
