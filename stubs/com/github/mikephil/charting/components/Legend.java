/*
 * Stand-in for MPAndroidChart's Legend (the chart library is not served here): keeps where and how
 * the chart's legend is set to appear. The stand-in PieChart draws only its slices, so the legend
 * is not drawn. Only the members ExamFragment uses.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class Legend {

    /** Where the legend sits. */
    public enum LegendPosition {
        RIGHT_OF_CHART_CENTER
    }

    private LegendPosition mPosition = LegendPosition.RIGHT_OF_CHART_CENTER;
    private float mTextSize = 10f;
    private int mTextColor = Color.BLACK;

    /** Where the legend sits. */
    public void setPosition(LegendPosition position) {
        mPosition = position;
    }

    /** Text size of the labels, in dp. */
    public void setTextSize(float size) {
        mTextSize = size;
    }

    /** Colour of the labels. */
    public void setTextColor(int color) {
        mTextColor = color;
    }
}
