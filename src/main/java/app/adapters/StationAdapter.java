package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.eltara.metroandroid.MetroApplication;
import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.red.estaciones.Estacion;
import es.eltara.metroandroid.servicios.ResourceUtils;

import java.util.List;

/**
 * List of stations: each row shows the station name and the icons of the lines that stop there.
 * Rows are the Estacion objects themselves, so the lists read the chosen one with getItemAtPosition.
 */
public class StationAdapter extends BaseAdapter {

    private final MetroApplication app;
    private List<Estacion> stations;

    public StationAdapter(MetroApplication app, List<Estacion> stations) {
        this.app = app;
        this.stations = stations;
    }

    /**
     * Replaces the rows; the caller calls notifyDataSetChanged.
     */
    public void updateStations(List<Estacion> stations) {
        this.stations = stations;
    }

    @Override
    public int getCount() {
        return stations != null ? stations.size() : 0;
    }

    @Override
    public Estacion getItem(int position) {
        return stations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.station_row, parent, false);
        }
        Estacion station = getItem(position);
        ((TextView) convertView.findViewById(R.id.station_row_name)).setText(station.getDescripcion());

        LinearLayout icons = convertView.findViewById(R.id.station_row_lines);
        icons.removeAllViews();
        for (String lineId : station.getConexiones()) {
            ImageView icon = new ImageView(parent.getContext());
            icon.setImageResource(ResourceUtils.getLineaIconId(app, app.getCurrentTrip().getLinea(lineId)));
            icon.setContentDescription(app.getString(R.string.tts_stations_line) + " " + lineId);
            icons.addView(icon);
        }
        return convertView;
    }
}
