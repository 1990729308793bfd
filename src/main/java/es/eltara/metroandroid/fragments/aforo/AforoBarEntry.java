/*
 * Bar chart entry with a countApplies flag that AforoBarDataSet reads to choose the bar colour.
 */
package es.eltara.metroandroid.fragments.aforo;

import com.github.mikephil.charting.data.BarEntry;

public class AforoBarEntry extends BarEntry {

    boolean countApplies;

    public AforoBarEntry(float x, float y, boolean countApplies) {
        super(x, y);
        this.countApplies = countApplies;
    }

}
