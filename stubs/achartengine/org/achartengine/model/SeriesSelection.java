// Stand-in for achartengine's SeriesSelection, written for this project (the library is not served here).
package org.achartengine.model;

/**
 * The slice a touch landed on.
 */
public class SeriesSelection {

    private final int mPointIndex;

    /**
     * Creates a selection.
     * @param pointIndex the index of the selected slice
     */
    public SeriesSelection(int pointIndex) {
        mPointIndex = pointIndex;
    }

    /**
     * Returns the index of the selected slice in its CategorySeries.
     * @return the point index
     */
    public int getPointIndex() {
        return mPointIndex;
    }
}
