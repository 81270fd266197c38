/*
 * Stand-in for MPAndroidChart's Highlight (the chart library is not served here): marks one value
 * of a chart, by x index, as highlighted.
 */
package com.github.mikephil.charting.utils;

public class Highlight {

    private final int mXIndex;

    /** Highlights the value at the given x index. */
    public Highlight(int xIndex) {
        mXIndex = xIndex;
    }

    public int getXIndex() {
        return mXIndex;
    }
}
