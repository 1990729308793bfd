package app.adapter;

import android.app.Activity;
import android.widget.ArrayAdapter;

import es.eltara.metroandroid.R;

import java.util.List;

/**
 * Entries of a menu list (the info menu), one text a row.
 */
public class MenuListAdapter extends ArrayAdapter<String> {

    public MenuListAdapter(Activity activity, List<String> items) {
        super(activity, R.layout.menu_row, R.id.menu_row_text, items);
    }
}
