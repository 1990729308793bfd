package app.ui.spinners;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Adapter of a spinner over a list of texts, given as an array resource or as the texts
 * themselves, shown with the given item layout.
 */
public class StationSpinnerAdapter extends ArrayAdapter<String> {

    public StationSpinnerAdapter(Context context, int arrayResId, int layoutResId) {
        this(context, context.getResources().getStringArray(arrayResId), layoutResId);
    }

    public StationSpinnerAdapter(Context context, String[] items, int layoutResId) {
        super(context, layoutResId, items);
    }
}
