package de.obvolio.android.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Swipe-to-refresh without the visible spinner: the pull gesture and the refresh callbacks work as
 * usual, but the progress circle is never drawn.
 */
public class NoSpinnerSwipeRefreshLayout extends SwipeRefreshLayout {

    public NoSpinnerSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The super constructor adds the progress circle as the first child, before any child from
        // the layout. SwipeRefreshLayout changes its visibility and scale, never its alpha.
        getChildAt(0).setAlpha(0f);
    }
}
