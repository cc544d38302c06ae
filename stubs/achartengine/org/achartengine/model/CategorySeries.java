// Stand-in for achartengine's CategorySeries, written for this project (the library is not served here).
package org.achartengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The slices of a pie: a label and a value each, in the order they were added.
 */
public class CategorySeries implements Serializable {

    private final List<String> mCategories = new ArrayList<>();
    private final List<Double> mValues = new ArrayList<>();

    /**
     * Creates an empty series.
     * @param title the series title (not drawn; the activity shows it)
     */
    public CategorySeries(String title) {
    }

    /**
     * Adds a slice.
     * @param category the slice label
     * @param value the slice value
     */
    public void add(String category, double value) {
        mCategories.add(category);
        mValues.add(value);
    }

    /**
     * Returns the number of slices.
     * @return the item count
     */
    public int getItemCount() {
        return mCategories.size();
    }

    /**
     * Returns the label of a slice.
     * @param index the slice index
     * @return the label
     */
    public String getCategory(int index) {
        return mCategories.get(index);
    }

    /**
     * Returns the value of a slice.
     * @param index the slice index
     * @return the value
     */
    public double getValue(int index) {
        return mValues.get(index);
    }
}
