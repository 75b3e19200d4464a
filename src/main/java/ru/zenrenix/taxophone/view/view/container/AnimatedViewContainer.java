/*
 * Hosts replaceable child views inside sub-containers that are looked up by resource id, and can
 * fade a new view in instead of swapping it instantly. Subclasses choose the mode with
 * setShouldUseAnimationsToReplaceViews, then call showViewInContainer, clearContainer or
 * isViewInContainer. They receive onLayoutReady when the view is attached to a window after it has
 * already been laid out.
 */
package ru.zenrenix.taxophone.view.view.container;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import ru.zenrenix.taxophone.utils.animation.ViewAnimator;

public abstract class AnimatedViewContainer extends BaseViewContainer {

    /**
     * Defaults to false, so views are swapped without animation until a subclass turns this on.
     */
    private boolean shouldUseAnimationsToReplaceViews;

    public AnimatedViewContainer(Context context) {
        super(context);
    }

    public AnimatedViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AnimatedViewContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Empties the container first, so the new view is always its only child, then fades that view
     * from alpha 0 to 1 with a duration argument of 250.
     */
    private void animateViewIn(ViewGroup container, View view) {
        container.removeAllViews();
        // Alpha is zeroed before addView so the view never draws at full opacity before the fade
        // begins.
        view.setAlpha(0);
        container.addView(view);
        ViewAnimator
                .create(view, ViewAnimator.AnimationProperty.ALPHA, 0, 1, 250)
                .start();
    }

    protected boolean getShouldUseAnimationsToReplaceViews() {
        return shouldUseAnimationsToReplaceViews;
    }

    protected boolean isViewLaidOut() {
        return ViewCompat.isLaidOut(this);
    }

    /**
     * Called from onAttachedToWindow only when the view already has a layout; subclasses put setup
     * here that needs measured sizes.
     */
    protected abstract void onLayoutReady();

    /**
     * Does nothing when there is no context or no child with that id.
     */
    protected void clearContainer(int containerResId) {
        if (getContext() != null) {
            ViewGroup container = (ViewGroup) findViewById(containerResId);

            if (container != null) {
                container.removeAllViews();
            }
        }
    }

    /**
     * Replaces whatever the container holds with the given view. It fades the view in or swaps it
     * instantly, depending on the flag, and is a no-op when the container id is not found.
     */
    protected void showViewInContainer(int containerResId, View view) {
        if (getContext() != null) {
            ViewGroup container = (ViewGroup) findViewById(containerResId);

            if (container != null) {
                if (shouldUseAnimationsToReplaceViews) {
                    animateViewIn(container, view);
                } else {
                    container.removeAllViews();
                    container.addView(view);
                }
            }
        }
    }

    /**
     * Returns false when there is no context; otherwise it reports whether the view is a direct
     * child of the container.
     */
    protected boolean isViewInContainer(int containerResId, View view) {
        if (getContext() != null) {
            ViewGroup container = (ViewGroup) findViewById(containerResId);
            return (container.indexOfChild(view) != -1);
        }

        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // If the view has not been laid out yet at attach time, onLayoutReady is not triggered
        // here.
        if (isViewLaidOut()) {
            onLayoutReady();
        }
    }

    protected void setShouldUseAnimationsToReplaceViews(boolean shouldUseAnimationsToReplaceViews) {
        this.shouldUseAnimationsToReplaceViews = shouldUseAnimationsToReplaceViews;
    }
}
