/*
 * Mirrors FrameLayout's constructors so that subclasses can pass any of them through, including
 * the attribute-set ones that XML inflation calls.
 */
package ru.zenrenix.taxophone.view.view.container;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Root of the app's compound views.
 */
public abstract class BaseViewContainer extends FrameLayout {
    public BaseViewContainer(Context context) {
        super(context);
    }

    public BaseViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The annotation only quiets lint; on devices below API 21 the superclass has no such
     * constructor.
     */
    @TargetApi(21)
    public BaseViewContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
