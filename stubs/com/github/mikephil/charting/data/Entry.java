/*
 * Stand-in for MPAndroidChart's Entry (the chart library is not served here): one value of a data
 * set and the index of its x label.
 */
package com.github.mikephil.charting.data;

public class Entry {

    private final float mVal;
    private final int mXIndex;

    /** A value at the given x index. */
    public Entry(float val, int xIndex) {
        mVal = val;
        mXIndex = xIndex;
    }

    /** The value. */
    public float getVal() {
        return mVal;
    }

    /** The index of the x label this value belongs to. */
    public int getXIndex() {
        return mXIndex;
    }
}
