/*
 * Shows the predicted occupancy of each station on a journey for one time interval. It has a
 * header with the line abbreviation and the interval hours, the shared legend, and one row per
 * station coloured by density class and labelled with its order and name. The response is passed
 * through newInstance and kept only in a field. When it is missing, the fragment pops itself off
 * the back stack before touching any view.
 */
package app.statistics;

import app.base.BaseMetroFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.estadisticasOcupacion.OccupancyQuery;
import es.eltara.metroandroid.modelo.estadisticasOcupacion.OccupancyStationRank;
import es.eltara.metroandroid.modelo.estadisticasOcupacion.OccupancyStationsResponse;
import es.eltara.metroandroid.servicios.OccupancyStatsHelper;

import java.util.List;

/**
 * Ocupación prevista de las estaciones del recorrido, en su orden, para la franja horaria
 * consultada.
 */
public class OccupancyStationsFragment extends BaseMetroFragment {

    private OccupancyStationsResponse data;

    public static OccupancyStationsFragment newInstance(OccupancyStationsResponse data) {
        OccupancyStationsFragment fragment = new OccupancyStationsFragment();
        fragment.data = data;
        return fragment;
    }

    @Override
    public String getTagEstadistica() {
        return "Estadisticas_Ocupacion_Estaciones";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        return inflater.inflate(R.layout.fragment_occupancy_stations, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle b) {
        super.onViewCreated(view, b);
        if (data == null) {
            // A fragment rebuilt by the system has no statistics to show, so it leaves the screen.
            metroActivity.getSupportFragmentManager().popBackStack();
            return;
        }
        // When opened from the interval screen, this is the query built there, so its start and
        // end hours are those of the tapped interval.
        OccupancyQuery query = data.getDatosConsultaEstadisticasOcupacion();

        ((TextView) view.findViewById(R.id.occupancy_station)).setText(getString(R.string.occupancy_stations_header,
                query.getLinea().getAbreviatura(), query.getHoraInicioIntervalo(), query.getHoraFinIntervalo()));
        // Uses the same legend binding and colour helper as the interval screen, so colours mean
        // the same density classes on both lists.
        OccupancyStatsHelper.bindLegend(metroActivity, view.findViewById(R.id.occupancy_legend));

        ((ListView) view.findViewById(android.R.id.list)).setAdapter(new StationAdapter(data.getListaEstaciones()));
    }

    /**
     * Una fila por estación: el color de su nivel de ocupación, su orden y su nombre.
     */
    private class StationAdapter extends BaseAdapter {

        private final List<OccupancyStationRank> stations;

        StationAdapter(List<OccupancyStationRank> stations) {
            this.stations = stations;
        }

        @Override
        public int getCount() {
            // A null station list gives zero rows instead of an exception.
            return stations == null ? 0 : stations.size();
        }

        @Override
        public Object getItem(int position) {
            return stations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            if (row == null) {
                // Uses the same row layout as the interval list: a colour view and one text.
                row = LayoutInflater.from(metroActivity).inflate(R.layout.list_item_occupancy, parent, false);
            }
            // Rows follow list order, but the number shown comes from getOrden, not from position.
            OccupancyStationRank station = stations.get(position);
            row.findViewById(R.id.occupancy_color).setBackgroundColor(
                    OccupancyStatsHelper.getOccupancyColor(metroActivity, station.getClasificacionDensidad()));
            ((TextView) row.findViewById(R.id.occupancy_text)).setText(
                    getString(R.string.occupancy_station_order, station.getOrden(), station.getNombreEstacion()));
            return row;
        }
    }
}
