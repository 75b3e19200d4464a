/*
 * Wraps an ObjectAnimator that animates one float property of a view. The enum supplies the
 * property name that ObjectAnimator resolves to the view's setter.
 */
package ru.zenrenix.taxophone.utils.animation;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * One property animation of a view.
 */
public class ViewAnimator {
    public enum AnimationProperty {
        ALPHA("alpha");

        private final String name;

        AnimationProperty(String name) {
            this.name = name;
        }
    }

    private final ObjectAnimator animator;

    private ViewAnimator(ObjectAnimator animator) {
        this.animator = animator;
    }

    public static ViewAnimator create(View view, AnimationProperty property, float from, float to, long durationMs) {
        // With ALPHA, ObjectAnimator calls the view's setAlpha on each frame, stepping from the
        // start value to the end value over durationMs.
        return new ViewAnimator(ObjectAnimator.ofFloat(view, property.name, from, to).setDuration(durationMs));
    }

    public void start() {
        animator.start();
    }
}
