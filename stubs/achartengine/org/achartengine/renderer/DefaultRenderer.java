// Stand-in for achartengine's DefaultRenderer, written for this project (the library is not served here).
package org.achartengine.renderer;

import android.graphics.Color;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * How a whole pie is drawn: one SimpleSeriesRenderer per slice, text sizes, label colour, margins
 * and whether touches select slices.
 */
public class DefaultRenderer implements Serializable {

    private final List<SimpleSeriesRenderer> mRenderers = new ArrayList<>();
    private float mLabelsTextSize = 10;
    private int mLabelsColor = Color.LTGRAY;
    private float mLegendTextSize = 12;
    private int[] mMargins = new int[] {20, 30, 10, 20};
    private boolean mClickEnabled;

    /**
     * Adds the renderer of the next slice.
     * @param renderer the slice renderer
     */
    public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        mRenderers.add(renderer);
    }

    /**
     * Returns the renderer of a slice.
     * @param index the slice index
     * @return the renderer
     */
    public SimpleSeriesRenderer getSeriesRendererAt(int index) {
        return mRenderers.get(index);
    }

    /**
     * Returns the number of slice renderers.
     * @return the count
     */
    public int getSeriesRendererCount() {
        return mRenderers.size();
    }

    /**
     * Returns the text size of the slice labels.
     * @return the size in pixels
     */
    public float getLabelsTextSize() {
        return mLabelsTextSize;
    }

    /**
     * Sets the text size of the slice labels.
     * @param size the size in pixels
     */
    public void setLabelsTextSize(float size) {
        mLabelsTextSize = size;
    }

    /**
     * Returns the colour of the slice labels.
     * @return the colour
     */
    public int getLabelsColor() {
        return mLabelsColor;
    }

    /**
     * Sets the colour of the slice labels.
     * @param color the colour
     */
    public void setLabelsColor(int color) {
        mLabelsColor = color;
    }

    /**
     * Returns the text size of the legend.
     * @return the size in pixels
     */
    public float getLegendTextSize() {
        return mLegendTextSize;
    }

    /**
     * Sets the text size of the legend.
     * @param size the size in pixels
     */
    public void setLegendTextSize(float size) {
        mLegendTextSize = size;
    }

    /**
     * Returns the margins in the order top, left, bottom, right.
     * @return the margins in pixels
     */
    public int[] getMargins() {
        return mMargins;
    }

    /**
     * Sets the margins in the order top, left, bottom, right.
     * @param margins the margins in pixels
     */
    public void setMargins(int[] margins) {
        mMargins = margins;
    }

    /**
     * Returns whether touches select slices.
     * @return true if enabled
     */
    public boolean isClickEnabled() {
        return mClickEnabled;
    }

    /**
     * Sets whether touches select slices.
     * @param enabled true to enable
     */
    public void setClickEnabled(boolean enabled) {
        mClickEnabled = enabled;
    }
}
