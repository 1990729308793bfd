/*
 * Feeds an expandable list with String group headers and, under each header, a list of Ubicacion
 * entries. groups holds the headers in display order and childrenByGroup maps each header object
 * to its child list, so every child lookup goes through the header at that group position. Group
 * rows reuse convertView and show the header as text. Child rows are inflated with one of two
 * layouts chosen by location type; the platform layout adds a line icon resolved through the
 * shared ServiceLocator network. Ids are plain positions and are declared unstable.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.red.estaciones.Ubicacion;
import es.eltara.metroandroid.modelo.red.lineas.Linea;
import es.eltara.metroandroid.servicios.ResourceUtils;
import es.eltara.metroandroid.servicios.ServiceLocator;

import java.util.HashMap;
import java.util.List;

public class ExpandableStationsAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List groups;
    /**
     * Keyed by the same objects stored in groups; each value is a List whose elements getChildView
     * casts to Ubicacion.
     */
    private HashMap childrenByGroup;
    private ServiceLocator service;

    public ExpandableStationsAdapter(Context context, List listDataHeader,
            HashMap listChildData) {

        this.context = context;
        this.groups = listDataHeader;
        this.childrenByGroup = listChildData;
        // Fetched once here; createAndenView uses it for every platform row to resolve that row's
        // Linea.
        this.service = ServiceLocator.getInstance();
    }

    private View createAndenView(Ubicacion ubicacion, ViewGroup container) {

        View capaDetalleSubida = LayoutInflater.from(context).inflate(
                R.layout.station_andenes_group_item,
                container,
                false);

        // The location's line reference is resolved through the network to a Linea, and
        // ResourceUtils then maps that Linea to the drawable for the icon.
        Linea linea = this.service.getNetwork().getLinea(ubicacion.getLinea());

        TextView title;
        ImageView lineIcon;

        title = (TextView) capaDetalleSubida.findViewById(R.id.textTituloPrincipal);
        title.setText(ubicacion.getDescripcion());

        lineIcon = (ImageView) capaDetalleSubida.findViewById(R.id.item_favorite_line_icon);
        lineIcon.setImageResource(ResourceUtils.getLineaIconId(context, linea));
        return capaDetalleSubida;
    }

    private View createSimpleView(Ubicacion ubicacion, ViewGroup container) {

        View capaDetalleSubida = LayoutInflater.from(context).inflate(
                R.layout.station_andenes_item,
                container,
                false);

        TextView title = (TextView) capaDetalleSubida.findViewById(R.id.textTituloSecundario);
        title.setText(ubicacion.getDescripcion());
        return capaDetalleSubida;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Two-step lookup: the group position gives the header in groups, the header gives the
        // child list in the map, and the child position indexes into that list.
        return ((List) childrenByGroup
                .get(groups.get(groupPosition)))
                .get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {

        // For the listed types convertView is ignored and a new view is inflated on every call.
        // Any other type is shown with the simple layout.
        Ubicacion ubicacion = (Ubicacion) getChild(groupPosition, childPosition);

        switch (ubicacion.getTipoUbicacion()) {
            case ANDEN:
                convertView = createAndenView(ubicacion, parent);
                break;
            case PASILLO:
            case VESTIBULO:
            case ACCESO:
            case ASCENSOR:
            case ESCALERA:
            default:
                convertView = createSimpleView(ubicacion, parent);
                break;
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null or empty map gives every group zero children, so only the headers are shown.
        if (childrenByGroup != null && childrenByGroup.size() > 0) {
            return ((List) childrenByGroup
                    .get(groups.get(groupPosition)))
                    .size();

        } else {
            return 0;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {

        // The cast requires every entry in groups to be a String.
        String headerTitle = (String) getGroup(groupPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so layout parameters declared on the group layout's root
            // are not applied.
            convertView = infalInflater.inflate(R.layout.station_andenes_group, null);
        }

        TextView tituloSimpleLabel = (TextView) convertView.findViewById(R.id.textTituloSimple);
        tituloSimpleLabel.setText(headerTitle);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // False matches the position-based ids above, which do not follow an item when the data
        // changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
