package app.alerts;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import app.callbacks.IndexedCallback;
import app.media.ViewUtils;
import app.ui.item.ListItemHolder;

import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.alertas.Alerta;
import es.eltara.metroandroid.servicios.ResourceUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Listado de alertas del usuario en "Mis alertas": una fila por alerta (icono de la línea, nombre,
 * días y horarios) con una casilla para seleccionarla y borrarla, y una última fila para crear una
 * alerta nueva. Pulsar una alerta abre su configuración para modificarla.
 */
public class AlertsAdapter extends BaseAdapter {

    private final Activity activity;
    private final IndexedCallback listener;
    private List alerts;
    private boolean linesAvailable;
    private boolean alertsEnabled;

    /** posiciones (en el listado de alertas) de las alertas marcadas */
    private final Set<Integer> selected = new HashSet<>();

    private final CompoundButton.OnCheckedChangeListener checkListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Integer position = (Integer) buttonView.getTag();
                    if (isChecked) {
                        selected.add(position);
                    } else {
                        selected.remove(position);
                    }
                }
            };

    public AlertsAdapter(Activity activity, IndexedCallback listener, List alerts,
                         boolean linesAvailable, boolean alertsEnabled) {
        this.activity = activity;
        this.listener = listener;
        this.alerts = alerts;
        this.linesAvailable = linesAvailable;
        this.alertsEnabled = alertsEnabled;
    }

    public Set getSelectedPositions() {
        return new HashSet<>(selected);
    }

    public boolean hasSelection() {
        return !selected.isEmpty();
    }

    public void setAlerts(List alerts) {
        this.alerts = alerts;
        selected.clear();
    }

    public void setAlertsEnabled(boolean alertsEnabled) {
        this.alertsEnabled = alertsEnabled;
    }

    public void setLinesAvailable(boolean linesAvailable) {
        this.linesAvailable = linesAvailable;
    }

    private int alertCount() {
        return alerts != null ? alerts.size() : 0;
    }

    @Override
    public int getCount() {
        // With notifications off ("no molestar") no new alert can be added.
        return alertCount() + (alertsEnabled ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return position < alertCount() ? alerts.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.alerts_list_item, parent, false);
            convertView.setTag(new ListItemHolder(convertView, checkListener));
        }
        ListItemHolder holder = (ListItemHolder) convertView.getTag();
        final Alerta alerta = (Alerta) getItem(position);
        if (alerta != null) {
            holder.bind(ResourceUtils.getLineaIconId(activity, alerta.getLinea()),
                    alerta.getLinea().getNombre(),
                    ViewUtils.fromHtml(alerta.getInfoAlerta(activity)).toString(),
                    selected.contains(position), position, alertsEnabled && linesAvailable);
            convertView.setOnClickListener(v -> listener.onIndexedItem(R.string.tag_alert_modify, alerta));
        } else {
            holder.bind(R.drawable.ic_alert_metro, activity.getString(R.string.alertas_nueva_alerta),
                    activity.getString(R.string.alertas_nueva_alerta_desc), false, position, false);
            convertView.setOnClickListener(v -> listener.onIndexedItem(R.string.tag_notification_new, null));
        }
        return convertView;
    }
}
