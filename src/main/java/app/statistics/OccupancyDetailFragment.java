/*
 * Lists the predicted occupancy intervals for one station, line and direction, each row coloured
 * by its density class and labelled with its start and end hours. The response arrives through
 * newInstance and lives only in a field, so a view built without it pops the back stack. Tapping a
 * row builds a new query from the original one plus that interval's hours and runs
 * JourneyStatisticsTask through TaskRunner. A non-empty refreshed result is wrapped in an
 * OccupancyStationsResponse and passed to the activity under btn_estadisticas_ocupacion_info;
 * otherwise the stats error is shown.
 */
package app.statistics;

import app.base.BaseMetroFragment;
import app.callbacks.ItemsCallback;
import app.media.TaskRunner;
import app.occupancy2.JourneyStatisticsTask;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.estadisticasOcupacion.OccupancyInterval;
import es.eltara.metroandroid.modelo.estadisticasOcupacion.OccupancyIntervalsResponse;
import es.eltara.metroandroid.modelo.estadisticasOcupacion.OccupancyQuery;
import es.eltara.metroandroid.modelo.estadisticasOcupacion.OccupancyStationsResponse;
import es.eltara.metroandroid.servicios.OccupancyStatsHelper;

import java.util.List;

/**
 * Ocupación prevista de una estación, línea y sentido por franjas horarias, desde la franja
 * actual. Al pulsar una franja se consulta la ocupación de las estaciones del recorrido en esa
 * franja.
 */
public class OccupancyDetailFragment extends BaseMetroFragment {

    /**
     * Held only in memory, so it is null whenever the fragment is recreated without newInstance.
     */
    private OccupancyIntervalsResponse data;

    public static OccupancyDetailFragment newInstance(OccupancyIntervalsResponse data) {
        OccupancyDetailFragment fragment = new OccupancyDetailFragment();
        fragment.data = data;
        return fragment;
    }

    @Override
    public String getTagEstadistica() {
        return "Estadisticas_Ocupacion_Franjas";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        return inflater.inflate(R.layout.fragment_occupancy_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle b) {
        super.onViewCreated(view, b);
        if (data == null) {
            // A fragment rebuilt by the system has no statistics to show, so it leaves the screen.
            metroActivity.getSupportFragmentManager().popBackStack();
            return;
        }
        // This query supplies the header (station description and line abbreviation) and the
        // station, line, track and direction reused when an interval is tapped.
        final OccupancyQuery query = data.getDatosConsultaEstadisticasOcupacion();

        ((TextView) view.findViewById(R.id.occupancy_station)).setText(getString(R.string.occupancy_station_line,
                query.getEstacion().getDescripcion(), query.getLinea().getAbreviatura()));
        OccupancyStatsHelper.bindLegend(metroActivity, view.findViewById(R.id.occupancy_legend));

        // Untyped list of OccupancyInterval. The same reference backs the adapter and the click
        // handler, so a row position indexes both the same way.
        final List intervals = data.getListaIntervalos();
        ListView list = view.findViewById(android.R.id.list);
        list.setAdapter(new IntervalAdapter(intervals));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // With no header views, position is the adapter index, so this picks the same
                // interval that the tapped row displays.
                loadStations((OccupancyInterval) intervals.get(position), query);
            }
        });
    }

    /**
     * Pide la ocupación de las estaciones del recorrido en la franja pulsada; sin datos se muestra
     * el aviso de estadísticas no disponibles.
     */
    private void loadStations(OccupancyInterval interval, final OccupancyQuery query) {
        // Copies every field of the base query except the time window, which becomes the tapped
        // interval's start and end hours.
        final OccupancyQuery journey = new OccupancyQuery(query.getEstacion(), query.getLinea(), query.getVia(),
                query.getDireccion(), interval.getHoraInicio(), interval.getHoraFin());
        TaskRunner.execute(new JourneyStatisticsTask(metroActivity, journey, new ItemsCallback() {
            @Override
            public void onItemsLoaded(List items) {
            }

            @Override
            public void onErrorMessage(String message) {
            }

            @Override
            public void onItemsRefreshed(List items) {
                // Only onItemsRefreshed acts on the result, and a null list is handled the same as
                // an empty one.
                if (items != null && items.size() > 0) {
                    OccupancyStationsResponse response = new OccupancyStationsResponse();
                    response.setDatosConsultaEstadisticasOcupacion(journey);
                    response.setListaEstaciones(items);
                    // The response carries the interval query, whose line abbreviation and hours
                    // OccupancyStationsFragment uses for its header.
                    metroActivity.onIndexedItem(R.string.btn_estadisticas_ocupacion_info, response);
                } else {
                    OccupancyStatsHelper.showStatsError(metroActivity);
                }
            }
        }));
    }

    /**
     * Una fila por franja: el color de su nivel de ocupación y sus horas.
     */
    private class IntervalAdapter extends BaseAdapter {

        private final List intervals;

        IntervalAdapter(List intervals) {
            this.intervals = intervals;
        }

        @Override
        public int getCount() {
            // A null list yields zero rows, so getItem and getView are never asked for a position.
            return intervals == null ? 0 : intervals.size();
        }

        @Override
        public Object getItem(int position) {
            return intervals.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            if (row == null) {
                // A row handed back by the list is reused; only when none is given is a new one
                // inflated.
                row = LayoutInflater.from(metroActivity).inflate(R.layout.list_item_occupancy, parent, false);
            }
            OccupancyInterval interval = (OccupancyInterval) intervals.get(position);
            row.findViewById(R.id.occupancy_color).setBackgroundColor(
                    OccupancyStatsHelper.getOccupancyColor(metroActivity, interval.getClasificacionDensidad()));
            ((TextView) row.findViewById(R.id.occupancy_text)).setText(
                    getString(R.string.occupancy_interval_range, interval.getHoraInicio(), interval.getHoraFin()));
            return row;
        }
    }
}
