// Stand-in for achartengine's GraphicalView, written for this project (the library is not served here).
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.chart.AbstractChart;
import org.achartengine.model.SeriesSelection;

/**
 * A view that draws a chart over its whole size and remembers where the last touch went down.
 */
public class GraphicalView extends View {

    private final AbstractChart mChart;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mTouchX = Float.NaN;
    private float mTouchY = Float.NaN;

    /**
     * Creates the view.
     * @param context the context
     * @param chart the chart to draw
     */
    public GraphicalView(Context context, AbstractChart chart) {
        super(context);
        mChart = chart;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mChart.draw(canvas, getWidth(), getHeight(), mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mTouchX = event.getX();
            mTouchY = event.getY();
        }
        return super.onTouchEvent(event);
    }

    /**
     * Returns the slice the last touch went down on, or null.
     * @return the selection or null
     */
    public SeriesSelection getCurrentSeriesAndPoint() {
        return mChart.getSeriesAndPointForScreenCoordinate(mTouchX, mTouchY, getWidth(), getHeight());
    }
}
