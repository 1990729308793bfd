package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import es.eltara.metroandroid.MetroApplication;
import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.red.estaciones.Servicio;
import es.eltara.metroandroid.servicios.ResourceUtils;

import java.util.List;

/**
 * Services of a station: each row shows the drawable and the text named after the lower-cased
 * service key (TAQUILLA: drawable and string "taquilla"); a key with no text shows the key.
 */
public class ServicesAdapter extends BaseAdapter {

    private List<Servicio> items;
    private final MetroApplication app;

    public ServicesAdapter(List<Servicio> items, MetroApplication app) {
        this.items = items;
        this.app = app;
    }

    public void setItems(List<Servicio> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Servicio getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.service_row, parent, false);
        }
        String key = getItem(position).getClave();
        String text = ResourceUtils.getStringByName(app, key.toLowerCase());
        ((ImageView) convertView.findViewById(R.id.service_row_icon)).setImageResource(ResourceUtils.getDrawableId(app, key));
        ((TextView) convertView.findViewById(R.id.service_row_text)).setText(text != null ? text : key);
        return convertView;
    }
}
