// Stand-in for achartengine's SimpleSeriesRenderer, written for this project (the library is not served here).
package org.achartengine.renderer;

import android.graphics.Color;

import java.io.Serializable;

/**
 * How one slice is drawn: its colour.
 */
public class SimpleSeriesRenderer implements Serializable {

    private int mColor = Color.BLUE;

    /**
     * Returns the slice colour.
     * @return the colour
     */
    public int getColor() {
        return mColor;
    }

    /**
     * Sets the slice colour.
     * @param color the colour
     */
    public void setColor(int color) {
        mColor = color;
    }
}
