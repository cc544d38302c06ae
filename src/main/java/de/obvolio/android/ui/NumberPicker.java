package de.obvolio.android.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Number picker for XML layouts with a range, optional labels per value and a change listener.
 * The framework picker draws the wheel and the text entry; this class adds the range/current API
 * the storage form uses.
 */
public class NumberPicker extends android.widget.NumberPicker {

    /**
     * Called when the user changes the value. Not called for {@link #setCurrent(int)}.
     */
    public interface OnChangedListener {
        void onChanged(NumberPicker picker, int oldVal, int newVal);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the range shown as plain numbers.
     *
     * @param start smallest value, not negative
     * @param end largest value
     */
    public void setRange(int start, int end) {
        setRange(start, end, null);
    }

    /**
     * Sets the range and the label shown for each value.
     *
     * @param start smallest value, not negative
     * @param end largest value
     * @param displayedValues one label per value from start to end, or null for plain numbers
     */
    public void setRange(int start, int end, String[] displayedValues) {
        // Labels are dropped first, so they never have to match the old range.
        setDisplayedValues(null);
        setMinValue(start);
        setMaxValue(end);
        setDisplayedValues(displayedValues);
        // Counts and years don't wrap from the last value back to the first.
        setWrapSelectorWheel(false);
    }

    /**
     * Sets the value without notifying the listener.
     *
     * @param current the value, clamped to the range
     */
    public void setCurrent(int current) {
        setValue(current);
    }

    /**
     * Returns the value.
     *
     * @return the current value
     */
    public int getCurrent() {
        return getValue();
    }

    /**
     * Sets the listener for changes made by the user.
     *
     * @param listener the listener
     */
    public void setOnChangeListener(OnChangedListener listener) {
        setOnValueChangedListener((picker, oldVal, newVal) -> listener.onChanged(this, oldVal, newVal));
    }
}
