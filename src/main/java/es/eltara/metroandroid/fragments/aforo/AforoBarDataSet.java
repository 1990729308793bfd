/*
 * Bar chart data set that chooses each bar's colour from its entry. Entries whose countApplies
 * flag is set take one of three colours by their y value, and all others take a fourth. The
 * colours are held in constructor order and read back by index in getColor.
 */
package es.eltara.metroandroid.fragments.aforo;

import com.github.mikephil.charting.data.BarDataSet;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.data.BarEntry;

import es.eltara.metroandroid.R;

import java.util.List;

public class AforoBarDataSet extends BarDataSet {


    Context context;

    public AforoBarDataSet(Context context, List<BarEntry> yVals) {
        super(yVals, "");
        this.context = context;
        // The order matters: getColor uses indices 0 to 2 for the y thresholds and index 3 for
        // uncounted entries.
        this.setColors(ContextCompat.getColor(context, 2131100448), ContextCompat.getColor(context, 2131100446), ContextCompat.getColor(context, 2131100447), ContextCompat.getColor(context, R.color.aforo_chart_bar_soft_blue));
        this.setDrawValues(true);
    }

    /**
     * Every entry is cast to AforoBarEntry, so the set must be built only from those.
     */
    @Override
    public int getColor(int index) {

        // Counted entries are coloured by occupancy level; the rest take the fourth colour
        if (((AforoBarEntry) this.getEntryForIndex(index)).countApplies) {
            // For example, y 49.9 gives colour 0, y 50 gives colour 1, and y 100 or more gives
            // colour 2.
            if (((AforoBarEntry) this.getEntryForIndex(index)).getY() < 50 ) {
                return this.mColors.get(0);
            } else if (((AforoBarEntry) this.getEntryForIndex(index)).getY() < 100) {
                return this.mColors.get(1);
            } else {
                return this.mColors.get(2);
            }
        } else {

            return this.mColors.get(3);
        }

    }



}
