/*
 * Base for RecyclerView adapters whose subclasses call bindClick or animateItem while binding a
 * row. The single listener given to setOnItemClickListener then receives that row's position.
 */
package ru.zenrenix.taxophone.view.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import ru.zenrenix.taxophone.utils.animation.ViewAnimator;

/**
 * A list whose rows report taps by position.
 */
public abstract class BaseListAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * The position is captured when the row is bound, so a row moved later without a rebind still
     * reports its old position. With no listener set, the tap does nothing.
     */
    protected void bindClick(View view, int position) {
        view.setOnClickListener(v -> {
            if (onItemClickListener != null) onItemClickListener.onItemClick(position);
        });
    }

    /**
     * The row fades in when it is bound, and a tap on it is reported like bindClick's.
     */
    protected void animateItem(View view, int position) {
        ViewAnimator.create(view, ViewAnimator.AnimationProperty.ALPHA, 0, 1, 250).start();
        bindClick(view, position);
    }
}
