/*
 * Base for RecyclerView adapters whose rows have two tap targets. Subclasses bind the row view
 * with bindItemClick and its delete control with bindDeleteClick, and both report to the one
 * Listener.
 */
package ru.zenrenix.taxophone.view.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A list whose rows report a row tap and a delete tap by position.
 */
public abstract class DeletableItemAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public interface Listener {
        void onItemClick(int position);

        void onDeleteClick(int position);
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    protected void bindItemClick(View view, int position) {
        view.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(position);
        });
    }

    /**
     * As with bindItemClick, the position is fixed at bind time, and a tap with no listener set is
     * ignored.
     */
    protected void bindDeleteClick(View view, int position) {
        view.setOnClickListener(v -> {
            if (listener != null) listener.onDeleteClick(position);
        });
    }
}
