package adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.estadoEstacion.Equipo;

import java.util.List;

/**
 * Equipment of one kind in a station (lifts, escalators, ...): its description and the state
 * text the status task filled in (dates already in place).
 */
public class EquipmentAdapter extends BaseAdapter {

    private List<Equipo> items;
    private final Activity activity;

    public EquipmentAdapter(List<Equipo> items, Activity activity) {
        this.items = items;
        this.activity = activity;
    }

    public void setItems(List<Equipo> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Equipo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.equipment_row, parent, false);
        }
        Equipo equipo = getItem(position);
        ((TextView) convertView.findViewById(R.id.equipment_row_name)).setText(equipo.getDESC_EQUIPO());
        ((TextView) convertView.findViewById(R.id.equipment_row_state)).setText(equipo.getID_ESTADOS_INST_EXPRESION());
        return convertView;
    }
}
