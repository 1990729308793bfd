package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.prefs.Preferences;
import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.estadisticasOcupacion.OccupancyQuery;
import es.eltara.metroandroid.modelo.red.estaciones.Estacion;
import es.eltara.metroandroid.modelo.red.lineas.Linea;
import es.eltara.metroandroid.modelo.tiempoEspera.InfoTiempoEspera;
import es.eltara.metroandroid.modelo.tiempoEspera.TiempoEsperaTeleindicador;
import es.eltara.metroandroid.servicios.OccupancyStatsHelper;
import es.eltara.metroandroid.servicios.ResourceUtils;
import es.eltara.metroandroid.servicios.ServiceLocator;
import es.eltara.metroandroid.views.TeleindicadorView;

import java.util.List;

/**
 * Arrival boards of a station. Until the times arrive (items null) there is one row per line of
 * the station with its board loading; then one row per platform: line icon, direction and the
 * board (TeleindicadorView) with the wait for the next train. The station screen uses the large
 * board, the map's info window the standard one. On the station screen (its station set) a platform
 * row of a line with statistics support also shows the occupancy statistics icon while the remote
 * config has them on.
 */
public class ConnectionsAdapter extends BaseAdapter {

    public enum ConnectionsListMode {ESTACION_MAPA, LISTADO_ESTACIONES}

    private final List<String> connections;
    private List<InfoTiempoEspera> items;
    private final Context context;
    private final ConnectionsListMode mode;
    private Estacion station;

    public ConnectionsAdapter(List<String> connections, List items, Context context, ConnectionsListMode mode) {
        this.connections = connections;
        this.items = items;
        this.context = context;
        this.mode = mode;
    }

    public void setItems(List items) {
        this.items = items;
    }

    public void setStation(Estacion station) {
        this.station = station;
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        }
        return connections != null ? connections.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null ? items.get(position) : connections.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            int layout = mode == ConnectionsListMode.ESTACION_MAPA ? R.layout.connection_row_map : R.layout.connection_row;
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
        }
        ImageView icon = convertView.findViewById(R.id.connection_row_icon);
        TextView direction = convertView.findViewById(R.id.connection_row_direction);
        TeleindicadorView board = convertView.findViewById(R.id.connection_row_board);
        ImageView stats = convertView.findViewById(R.id.connection_row_stats);
        if (items == null) {
            Linea line = ServiceLocator.getInstance().getNetwork().getLinea(connections.get(position));
            icon.setImageResource(ResourceUtils.getLineaIconId(context, line));
            direction.setText(line != null ? line.obtenerOrigenYDestinoSinSaltoLinea() : null);
            board.setArrivalTime(null, true);
        } else {
            InfoTiempoEspera info = items.get(position);
            // The boards name the line by its board number (idTel), not by its id.
            Linea line = ServiceLocator.getInstance().getNetwork().getLineaTel(Integer.parseInt(info.getIdLinea()));
            icon.setImageResource(ResourceUtils.getLineaIconId(context, line));
            direction.setText(info.getSentido());
            board.setArrivalTime(info, false);
            if (stats != null) {
                // Only the station screen's rows (its boards) have the icon: its platform is the track.
                stats.setVisibility(Preferences.getBoolean(context, "estadisticas_ocupacion_activo", false)
                        && OccupancyStatsHelper.hasStatisticsSupport(line) ? View.VISIBLE : View.GONE);
                OccupancyStatsHelper.bindStatsClick((AppCompatActivity) context, new OccupancyQuery(station, line,
                        ((TiempoEsperaTeleindicador) info).getAnden(), OccupancyStatsHelper.getDirection(line, info.getSentido()), null, null), stats);
            }
        }
        return convertView;
    }
}
