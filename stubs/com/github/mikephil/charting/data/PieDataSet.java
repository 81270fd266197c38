/*
 * Stand-in for MPAndroidChart's PieDataSet (the chart library is not served here): the values of
 * a pie, one slice each, with their colours, the gap between slices and how far a highlighted
 * slice moves out. Only the members ExamFragment and the stand-in PieChart use.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {

    private final List<Entry> mYVals;
    private final String mLabel;
    private List<Integer> mColors = new ArrayList<>();
    private float mSliceSpace = 0f;
    private float mSelectionShift = 18f;

    /** A data set of the given values, named label. */
    public PieDataSet(List<Entry> yVals, String label) {
        mYVals = yVals;
        mLabel = label;
        mColors.add(Color.rgb(140, 234, 255));
    }

    /** The values, one per slice. */
    public List<Entry> getYVals() {
        return mYVals;
    }

    /** The sum of all values. */
    public float getYValueSum() {
        float sum = 0f;
        for (Entry e : mYVals) {
            sum += Math.abs(e.getVal());
        }
        return sum;
    }

    /** Gap between slices in degrees, 0 to 45. */
    public void setSliceSpace(float degrees) {
        mSliceSpace = Math.max(0f, Math.min(45f, degrees));
    }

    public float getSliceSpace() {
        return mSliceSpace;
    }

    /** How far a highlighted slice moves out of the pie, in dp. */
    public void setSelectionShift(float shift) {
        mSelectionShift = shift;
    }

    public float getSelectionShift() {
        return mSelectionShift;
    }

    /** Slice colours, used in turn and repeated when there are more slices than colours. */
    public void setColors(List<Integer> colors) {
        mColors = colors;
    }

    /** The colour of the slice at index. */
    public int getColor(int index) {
        return mColors.get(index % mColors.size());
    }
}
