/*
 * Stand-in for MPAndroidChart's ValueFormatter (the chart library is not served here): turns a
 * chart value into its label text.
 */
package com.github.mikephil.charting.utils;

public interface ValueFormatter {

    String getFormattedValue(float value);
}
