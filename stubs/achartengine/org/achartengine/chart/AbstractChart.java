// Stand-in for achartengine's AbstractChart, written for this project (the library is not served here).
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.Serializable;

import org.achartengine.model.SeriesSelection;

/**
 * A chart that draws itself into a view of a given size and finds what lies under a point.
 */
public abstract class AbstractChart implements Serializable {

    /**
     * Draws the chart.
     * @param canvas the canvas
     * @param width the view width
     * @param height the view height
     * @param paint the paint to draw with
     */
    public abstract void draw(Canvas canvas, int width, int height, Paint paint);

    /**
     * Returns what lies under a point of a view of the given size, or null for nothing.
     * @param x the x coordinate
     * @param y the y coordinate
     * @param width the view width
     * @param height the view height
     * @return the selection or null
     */
    public abstract SeriesSelection getSeriesAndPointForScreenCoordinate(float x, float y, int width, int height);
}
