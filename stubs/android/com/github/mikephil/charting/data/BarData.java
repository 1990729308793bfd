/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, class com.github.mikephil.charting.data.BarData),
 * which no registry reachable from this build serves. Own code, only the members the app calls.
 */
package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

public class BarData extends ChartData {

    private final List<BarDataSet> mDataSets;

    public BarData(BarDataSet... dataSets) {
        mDataSets = Arrays.asList(dataSets);
    }

    public List<BarDataSet> getDataSets() {
        return mDataSets;
    }

    /**
     * The largest y over every set, or NaN without entries.
     */
    public float getYMax() {
        float max = Float.NaN;
        for (BarDataSet set : mDataSets) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                float y = set.getEntryForIndex(i).getY();
                if (Float.isNaN(max) || y > max) {
                    max = y;
                }
            }
        }
        return max;
    }

    public int getMaxEntryCount() {
        int count = 0;
        for (BarDataSet set : mDataSets) {
            count = Math.max(count, set.getEntryCount());
        }
        return count;
    }
}
