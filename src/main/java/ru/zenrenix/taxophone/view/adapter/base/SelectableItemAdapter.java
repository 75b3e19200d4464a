/*
 * Helpers for adapters that mark a selected row. animateSelection fades the row from half to full
 * opacity over animationDuration, showSelection sets full opacity at once, and setItemHeight
 * resizes a row.
 */
package ru.zenrenix.taxophone.view.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import ru.zenrenix.taxophone.utils.animation.ViewAnimator;

/**
 * A list with one selected row; the selection pulses the row once.
 */
public abstract class SelectableItemAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private long animationDuration;

    protected void setAnimationDuration(long ms) {
        this.animationDuration = ms;
    }

    protected void animateSelection(ViewGroup root) {
        ViewAnimator.create(root, ViewAnimator.AnimationProperty.ALPHA, 0.5f, 1, animationDuration).start();
    }

    protected void showSelection(ViewGroup root) {
        root.setAlpha(1);
    }

    protected void setItemHeight(ViewGroup root, int px) {
        // The new height is only applied after requestLayout. The row must already have layout
        // params, because getLayoutParams returns null otherwise.
        root.getLayoutParams().height = px;
        root.requestLayout();
    }
}
