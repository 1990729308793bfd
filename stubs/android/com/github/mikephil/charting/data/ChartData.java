/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, class com.github.mikephil.charting.data.ChartData),
 * which no registry reachable from this build serves. Own code, only the members the app calls.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * The data a chart shows, with the formatter of the value labels drawn over it.
 */
public abstract class ChartData {

    protected ValueFormatter mValueFormatter;

    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        if (mValueFormatter == null) {
            mValueFormatter = new ValueFormatter() {
            };
        }
        return mValueFormatter;
    }
}
