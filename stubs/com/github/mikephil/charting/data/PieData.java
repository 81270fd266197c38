/*
 * Stand-in for MPAndroidChart's PieData (the chart library is not served here): the x labels and
 * the one data set of a pie chart, with how its values are to be written (formatter, text size and
 * colour). The stand-in PieChart draws only slices, so the value text settings are only kept.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.util.List;

public class PieData {

    private final List<String> mXVals;
    private final PieDataSet mDataSet;
    private ValueFormatter mValueFormatter;
    private float mValueTextSize = 13f;
    private int mValueTextColor;

    /** Data of the given x labels and data set. */
    public PieData(List<String> xVals, PieDataSet dataSet) {
        mXVals = xVals;
        mDataSet = dataSet;
    }

    /** The x labels, one per slice. */
    public List<String> getXVals() {
        return mXVals;
    }

    /** The data set. */
    public PieDataSet getDataSet() {
        return mDataSet;
    }

    /** How values are written. */
    public void setValueFormatter(ValueFormatter f) {
        mValueFormatter = f;
    }

    /** Text size of the values, in dp. */
    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }

    /** Colour of the values. */
    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }
}
