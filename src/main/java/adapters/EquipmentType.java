package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import es.eltara.metroandroid.MetroApplication;
import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.red.lineas.EstadoLinea;
import es.eltara.metroandroid.modelo.red.lineas.Linea;
import es.eltara.metroandroid.servicios.AlertasHelper;
import es.eltara.metroandroid.servicios.ResourceUtils;

import java.util.List;

/**
 * List of lines (the code names it EquipmentType): icon, name and route of each line and, when
 * showStatus is set, the status light of its last known state (advertencia_apagado while the line
 * status has not been loaded). In ALERTAS mode a line that already has alerts is shown activated.
 * Also holds the equipment kinds of a station's status (escalators, lifts, walkways, ramps).
 */
public class EquipmentType extends BaseAdapter {

    public enum DisplayMode {ALERTAS, INFO_LINEAS}

    public enum EquipmentKind {ESC, ASC, PAS, RAM}

    private final MetroApplication app;
    private List<Linea> lines;
    private final boolean showStatus;
    private final DisplayMode mode;

    public EquipmentType(MetroApplication app, List<Linea> lines, boolean showStatus, DisplayMode mode) {
        this.app = app;
        this.lines = lines;
        this.showStatus = showStatus;
        this.mode = mode;
    }

    public void updateLines(List<Linea> lines) {
        this.lines = lines;
    }

    @Override
    public int getCount() {
        return lines != null ? lines.size() : 0;
    }

    @Override
    public Linea getItem(int position) {
        return lines.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.line_row, parent, false);
        }
        Linea line = getItem(position);
        ((ImageView) convertView.findViewById(R.id.line_row_icon)).setImageResource(ResourceUtils.getLineaIconId(app, line));
        ((TextView) convertView.findViewById(R.id.line_row_name)).setText(line.getNombre());
        ((TextView) convertView.findViewById(R.id.line_row_route)).setText(line.obtenerOrigenYDestinoSinSaltoLinea());

        ImageView status = convertView.findViewById(R.id.line_row_status);
        if (showStatus) {
            EstadoLinea estado = app.getCurrentTrip().getEstadoLineas() != null ? app.getCurrentTrip().getEstadoLineas().get(line.getId()) : null;
            status.setImageResource(ResourceUtils.getAdvertenciaIdForLinea(app, estado));
            status.setContentDescription(estado != null ? estado.getSemaforo().toString() : null);
            status.setVisibility(View.VISIBLE);
        } else {
            status.setVisibility(View.GONE);
        }
        convertView.setActivated(mode == DisplayMode.ALERTAS && AlertasHelper.tieneAlertas(app, line));
        return convertView;
    }
}
