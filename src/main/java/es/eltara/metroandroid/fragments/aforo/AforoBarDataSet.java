package es.eltara.metroandroid.fragments.aforo;

import J0.b_2;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.data.BarEntry;

import es.eltara.metroandroid.R;

import java.util.List;

/**
 * The four colours are supplied in a fixed order; the bar colouring below picks them by index 0 to
 * 3.
 */
public class AforoBarDataSet extends b_2 {


    Context context;

    public AforoBarDataSet(Context context, List<BarEntry> yVals) {
        super(yVals, "");
        this.context = context;
        this.P(ContextCompat.getColor(context, 2131100448), ContextCompat.getColor(context, 2131100446), ContextCompat.getColor(context, 2131100447), ContextCompat.getColor(context, R.color.aforo_chart_bar_soft_blue));
        this.Q(true);
    }

    @Override
    public int O(int index) {

        // Counted entries are coloured by occupancy level; the rest take the fourth colour
        if (((AforoBarEntry) this.L(index)).countApplies) {
            // A counted entry with 49 takes index 0, 50 to 99 takes index 1, and 100 or more takes
            // index 2.
            if (((AforoBarEntry) this.L(index)).e() < 50 ) {
                return this.a.get(0);
            } else if (((AforoBarEntry) this.L(index)).e() < 100) {
                return this.a.get(1);
            } else {
                return this.a.get(2);
            }
        } else {

            // When the count does not apply, the value is ignored.
            return this.a.get(3);
        }

    }



}
