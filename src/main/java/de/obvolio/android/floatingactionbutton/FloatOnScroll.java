/*
 * CoordinatorLayout behavior that slides a FloatingActionButton off the bottom edge when a nested
 * vertical scroll consumes positive distance, and slides it back for negative distance.
 * onStartNestedScroll accepts only vertical scrolls, so onNestedScroll only reacts to those. The
 * Context/AttributeSet constructor is the signature CoordinatorLayout needs to create a behavior
 * declared in layout XML.
 */
package de.obvolio.android.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * This class acts as the floatable part of the floating action button by
 * hiding/showing it on scroll events.
 *
 */
public class FloatOnScroll extends FloatingActionButton.Behavior {

    public FloatOnScroll(Context context, AttributeSet attrs) {
        super();
    }

    @Override
    public void onNestedScroll(
            @NonNull CoordinatorLayout coordinatorLayout,
            @NonNull FloatingActionButton child,
            @NonNull View target,
            int dxConsumed,
            int dyConsumed,
            int dxUnconsumed,
            int dyUnconsumed) {

        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);

        // If no vertical distance is consumed (zero), the button stays where it is.
        if (dyConsumed > 0) {
            // hide the FAB on scrolling up
            int bottomMargin = ((CoordinatorLayout.LayoutParams) child.getLayoutParams()).bottomMargin;
            // Moving down by height plus bottom margin clears the button fully: 56 px height with
            // a 16 px margin gives 72 px. The cast requires CoordinatorLayout layout params.
            child.animate()
                    .translationY(child.getHeight() + bottomMargin)
                    .setInterpolator(new LinearInterpolator())
                    .start();

        } else if (dyConsumed < 0) {
            // show the FAB on scrolling down
            child.animate()
                    .translationY(0)
                    .setInterpolator(new LinearInterpolator())
                    .start();
        }
    }

    @Override
    public boolean onStartNestedScroll(
            @NonNull CoordinatorLayout coordinatorLayout,
            @NonNull FloatingActionButton child,
            @NonNull View directTargetChild,
            @NonNull View target,
            int axes) {

        // This is an equality test, not a bit test, so a scroll reporting both vertical and
        // horizontal axes is not accepted.
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }
}
