package app.metro.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import es.eltara.metroandroid.R;

/**
 * Views of one direction row (R.layout.trip_conn_item): line icon, direction name and the mark
 * shown when that direction is already a favourite.
 */
public class ConnectionViewHolder {

    private final ImageView lineIcon;
    private final TextView direction;
    private final ImageView favouriteMark;

    public ConnectionViewHolder(View view) {
        lineIcon = view.findViewById(R.id.trip_conn_line_icon);
        direction = view.findViewById(R.id.trip_conn_direction);
        favouriteMark = view.findViewById(R.id.trip_conn_favourite);
    }

    public void bind(int lineIconRes, String directionName, boolean favourite) {
        lineIcon.setImageResource(lineIconRes);
        direction.setText(directionName);
        favouriteMark.setVisibility(favourite ? View.VISIBLE : View.INVISIBLE);
    }
}
