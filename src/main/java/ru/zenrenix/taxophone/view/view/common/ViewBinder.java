/*
 * Has a single method, so a lambda or method reference can serve as the binder.
 */
package ru.zenrenix.taxophone.view.view.common;

import android.view.View;

/**
 * Fills an already inflated view with an item.
 */
public interface ViewBinder<T> {
    void bind(View view, T item);
}
