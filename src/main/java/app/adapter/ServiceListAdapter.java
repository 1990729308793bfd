package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.links.HtmlLinkBinder;

import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.red.lineas.Incidencia;
import es.eltara.metroandroid.servicios.ResourceUtils;

import java.util.List;

/**
 * Situations of a line (from the line status): the status light of each one, its service text
 * (circulación) and its description, whose links can be followed.
 */
public class ServiceListAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<Incidencia> situations;

    public ServiceListAdapter(Activity activity, List<Incidencia> situations) {
        this.activity = activity;
        this.situations = situations;
    }

    @Override
    public int getCount() {
        return situations != null ? situations.size() : 0;
    }

    @Override
    public Incidencia getItem(int position) {
        return situations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.situation_row, parent, false);
        }
        Incidencia situation = getItem(position);
        ImageView light = convertView.findViewById(R.id.icon_state);
        if (situation.getSemaforo() != null) {
            light.setImageResource(ResourceUtils.getAdvertenciaIconId(activity, situation.getSemaforo()));
        } else {
            light.setImageDrawable(null);
        }
        ((TextView) convertView.findViewById(R.id.detail)).setText(situation.getCirculacion());
        new HtmlLinkBinder(activity, convertView).bindLinkText(convertView, situation.getDescripcion());
        return convertView;
    }
}
