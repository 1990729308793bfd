/*
 * Builds in code a scrolling vertical list of every user table in the AvisoDatabase database, with
 * each table name as a heading followed by a text dump of its rows. tableNames reads sqlite_master
 * and skips the two bookkeeping tables. Each remaining table is then queried with SELECT * and
 * formatted by describeRows, which also closes the cursor.
 */
package es.eltara.metroandroid;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.avisos.AvisoDatabase;

/**
 * Debug screen (hidden_database_manager): every table of the app's database with its rows,
 * read through {@link AvisoDatabase#rawQuery}.
 */
public class AndroidDatabaseManager extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        // Converts 8 dp to pixels; for example, at density 3 the padding is 24 px.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);

        AvisoDatabase database = AvisoDatabase.getInstance(getApplicationContext(), null);
        for (String table : tableNames(database)) {
            TextView title = new TextView(this);
            title.setText(table);
            title.setTextSize(18);
            content.addView(title);
            TextView rows = new TextView(this);
            // rawQuery returns a list, and its first element is used as the cursor.
            rows.setText(describeRows((Cursor) database.rawQuery("SELECT * FROM " + table).get(0)));
            content.addView(rows);
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(content);
        setContentView(scroll);
    }

    private static List<String> tableNames(AvisoDatabase database) {
        List<String> names = new ArrayList<>();
        Cursor cursor = (Cursor) database.rawQuery(
                "SELECT name FROM sqlite_master WHERE type='table' AND name NOT IN ('android_metadata', 'sqlite_sequence')").get(0);
        if (cursor != null) {
            // The do-while reads the current row before moving, so the cursor is taken as already
            // positioned on its first row.
            do {
                names.add(cursor.getString(0));
            } while (cursor.moveToNext());
            cursor.close();
        }
        return names;
    }

    /** One line of column names, then one line a row; an empty table says so. */
    static String describeRows(Cursor cursor) {
        if (cursor == null) {
            return "(0)";
        }
        StringBuilder text = new StringBuilder(String.join(" | ", cursor.getColumnNames()));
        do {
            text.append('\n');
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                // Values are separated by " | ", matching the header line of column names.
                text.append(i > 0 ? " | " : "").append(cursor.getString(i));
            }
        } while (cursor.moveToNext());
        cursor.close();
        return text.toString();
    }
}
