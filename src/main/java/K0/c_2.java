/*
 * Formats floats as label strings for charts; each variant ignores its extra argument and defers
 * to the abstract d, while b passes the entry's y value.
 */
package K0;

import com.github.mikephil.charting.data.BarEntry;

public abstract class c_2 {
    public abstract String d(float value);

    public String a(float value, com.github.mikephil.charting.components.AxisBase axis) {
        return d(value);
    }

    public String b(BarEntry barEntry) {
        return d(barEntry.getY());
    }

    public String c(float value, BarEntry barEntry) {
        return d(value);
    }
}
