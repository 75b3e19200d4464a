/*
 * Has only the context constructor, so it is built in code and cannot be inflated from XML.
 */
package ru.zenrenix.taxophone.view.view.container;

import android.content.Context;

/**
 * A panel of the order screen that redraws itself from the order's state on request.
 */
public abstract class BaseOrderView extends BaseViewContainer {
    public BaseOrderView(Context context) {
        super(context);
    }

    public abstract void updateViews();
}
