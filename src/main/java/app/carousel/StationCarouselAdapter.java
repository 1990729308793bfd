package app.carousel;

import app.media.ViewUtils;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import es.eltara.metroandroid.MetroApplication;
import es.eltara.metroandroid.EltaRaActivity;
import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.carrusel.CarruselData;
import es.eltara.metroandroid.modelo.red.estaciones.Estacion;
import es.eltara.metroandroid.modelo.red.estaciones.Servicio;
import es.eltara.metroandroid.servicios.ResourceUtils;
import es.eltara.metroandroid.servicios.StationUtils;

import java.util.List;

/**
 * Adaptador interno del carrusel para los RecyclerView que lo forman.
 */
public class StationCarouselAdapter extends RecyclerView.Adapter {
    private final EltaRaActivity activity;
    private final int lineId;
    private final int layoutType;
    /**
     * Each element is a Pair of nodes. first is this row's station node, and second supplies the
     * train for the second train slot. Neighbouring rows are read only through their first node.
     */
    private List items;
    private MetroApplication app=null;
    private final OnStationClickListener listener;

    public StationCarouselAdapter(EltaRaActivity act,
                                  int idLinea,
                                  int tipoCarrusel,
                                  List items,
                                  OnStationClickListener listener) {
        this.activity = act;
        this.lineId = idLinea;
        this.layoutType = tipoCarrusel;
        this.items = items;
        this.listener = listener;

        // The cast requires the application object to be a MetroApplication; any other Application
        // type throws ClassCastException here.
        this.app = (MetroApplication) act.getApplicationContext();
    }

    public static class StationViewHolder extends RecyclerView.ViewHolder {

        TextView stationName=null;
        RelativeLayout servicesLayout=null;
        View zoneLineView=null;
        View splitBackgroundView=null;
        View lineIconView=null;
        View transferView1=null;
        View transferView2=null;
        LinearLayout transferLayout=null;
        View zoneColorView=null;

        LinearLayout trainLayout1;
        TextView trainName1;
        ImageView trainIcon1;

        LinearLayout trainLayout2;
        TextView trainName2;
        ImageView trainIcon2;

        StationViewHolder(View itemView) {
            super(itemView);
            stationName = (TextView) itemView.findViewById(R.id.stationName);

            servicesLayout = (RelativeLayout) itemView.findViewById(R.id.services_layout);

            zoneLineView = itemView.findViewById(R.id.zoneLine);    //Linea de zona
            splitBackgroundView = itemView.findViewById(R.id.splitBackground); //Parte izquierda de estación
            lineIconView = itemView.findViewById(R.id.lineIcon);  //Icono de línea
            transferView1 = itemView.findViewById(R.id.transfer1);    //Trasbordo
            transferView2 = itemView.findViewById(R.id.transfer2);    //Trasbordo
            transferLayout = (LinearLayout) itemView.findViewById(R.id.transferLayout);
            zoneColorView = itemView.findViewById(R.id.zoneColor);

            trainLayout1 = (LinearLayout) itemView.findViewById(R.id.train_layout1);
            trainName1 = (TextView) itemView.findViewById(R.id.train_name1);
            trainLayout2 = (LinearLayout) itemView.findViewById(R.id.train_layout2);
            trainName2 = (TextView) itemView.findViewById(R.id.train_name2);
            trainIcon1 = (ImageView) itemView.findViewById(R.id.train_icon1);
            trainIcon2 = (ImageView) itemView.findViewById(R.id.train_icon2);
        }
    }

    /**
     * Devuelve el recurso para el icono deseado de línea.
     * Icono split si no hay estación previa (cabecera principal de la vista).
     * Icono centro, en otro caso.
     */
    private int lineIconResource(CarruselData.CarruselNode node,
                                 CarruselData.CarruselNode previousNode) {
        // Only the first row, which has no previous node, gets the line's own split icon; every
        // other row keeps the centre icon. Example: the abbreviation "ML1" lowercases to "ml1" and
        // resolves the drawable named "linea_icono_ml1_split".
        int iconoBaseLinea = R.drawable.linea_icono_centro;
        if (previousNode == null && node != null) {
            //icono de linea
            String nombreLinea = app.getCurrentTrip().getLinea(String.valueOf(lineId)).getAbreviatura().toLowerCase();
            if (ViewUtils.isValidLineId(nombreLinea)) {
                String nombreResource = "linea_icono_" + nombreLinea +"_split";
                iconoBaseLinea = ResourceUtils.getIdentifier(app, nombreResource, "drawable");
            } else {
                // An abbreviation that is not a known line id falls back to the line's regular
                // icon instead of a split drawable.
                iconoBaseLinea = ResourceUtils.getLineaIconId(app, app.getCurrentTrip().getLinea(String.valueOf(lineId)));
            }
        }

        return iconoBaseLinea;
    }

    /**
     * Devuelve el recurso del split para el background de la celda (parte izquierda)
     *
     * @return El recurso.
     */
    private int splitBackgroundResource(CarruselData.CarruselNode node,
                                        CarruselData.CarruselNode previousNode) {
        // As with the icon, only the first row can get a different background; every other row
        // uses the centre drawable.
        int splitCentroBaseLinea = R.drawable.linea_icono_centro;
        if (previousNode == null && node != null) {
            //fondo amarillo
            String nombreLinea = app.getCurrentTrip().getLinea(String.valueOf(lineId)).getAbreviatura().toLowerCase();
            if (ViewUtils.isValidLineId(nombreLinea)) {
                // valueOf throws IllegalArgumentException for a name with no matching constant, so
                // it runs only after isValidLineId accepts the name. This local variable shadows
                // the lineId field.
                ViewUtils.LineId lineId = ViewUtils.LineId.valueOf(nombreLinea);
                // Only ml1, ml2 and ml3 get the yellow background; other valid ids keep the centre
                // drawable.
                switch (lineId) {
                    case ml1:
                    case ml2:
                    case ml3:
                        splitCentroBaseLinea = R.drawable.trans_tren_rgb_amarillo;
                        break;
                }
            }
        }
        return splitCentroBaseLinea;
    }

    /**
     * A qué zona pertenece la estación.
     *
     * @return La zona.
     */
    private Estacion.Zona getStationZone(CarruselData.CarruselNode node) {
        // Null means the zone is unknown: the node is missing or empty, or StationUtils does not
        // find the station id.
        if (node == null || node.isStationEmpty())
            return null;
        //Recuperar el recurso de la zona
        es.eltara.metroandroid.modelo.red.estaciones.Estacion estacion = StationUtils.findEstacionById(node.stationDetail.station.idStation);
        if (estacion != null) {
            return estacion.getZona();
        }
        return null;
    }

    private String getZoneName(Estacion.Zona zona) {
        String zonaString = null;
        if (zona != null) {
            // Lowercased enum name, e.g. B1 gives "b1", appended to resource keys.
            zonaString = zona.name().toLowerCase();
        }

        return zonaString;
    }

    /**
     * Rellena los backgrounds de linea.
     *
     * @param node         The carruselNode.
     * @param previousNode The stationNode from the previous row (possibly null).
     */
    private void bindLineBackgrounds(CarruselData.CarruselNode node,
                                     CarruselData.CarruselNode previousNode,
                                     StationViewHolder holder) {
        int iconoBaseLinea = lineIconResource(node, previousNode);
        int splitCentroBaseLinea = splitBackgroundResource(node, previousNode);

        holder.lineIconView.setBackgroundResource(iconoBaseLinea);
        holder.splitBackgroundView.setBackgroundResource(splitCentroBaseLinea);
    }

    private void bindZoneLine(CarruselData.CarruselNode node,
                              CarruselData.CarruselNode previousNode,
                              StationViewHolder holder) {
        // 0 means no zone bar for this row.
        int zoneLineRes = 0;

        View zoneLineView = holder.zoneLineView;
        Estacion.Zona zonaEstacion = getStationZone(node);
        Estacion.Zona zonaAnterior = getStationZone(previousNode);

        //Si la estación pertenece a una zona distinta a la anterior, se pinta una línea.
        if (zonaEstacion != null && zonaAnterior != null
                && !zonaEstacion.equals(zonaAnterior)) {
            // The bar is drawn only when both zones are known and differ. Its colour follows the
            // current station's zone, so zone A or any zone not listed leaves 0.
            switch (zonaEstacion) {
                case B1:
                    zoneLineRes = R.drawable.azul;
                    break;
                case B2:
                    zoneLineRes = R.drawable.morado;
                    break;
                case B3:
                    zoneLineRes = R.drawable.verde;
                    break;
            }
        }

        if (zoneLineRes > 0) {
            zoneLineView.setBackgroundResource(zoneLineRes);
            zoneLineView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE, unlike GONE, keeps the bar's space in the layout.
            zoneLineView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Muestra el indicador de trasbordo cuando hay una estación siguiente.
     */
    private void bindTransferIndicator(StationViewHolder holder,
                                       CarruselData.CarruselNode node,
                                       CarruselData.CarruselNode nextNode) {
        //Sin estación siguiente no se muestra el trasbordo
        if (nextNode == null) {
            // The last row has no next station, so its transfer indicator is removed from the
            // layout.
            holder.transferLayout.setVisibility(View.GONE);
        } else {
            holder.transferLayout.setVisibility(View.VISIBLE);

            Estacion.Zona zonaEstacion = getStationZone(node);
            Estacion.Zona zonaSiguiente = getStationZone(nextNode);

            String idMacrolineaAComprobar = String.valueOf(lineId);
            if (needsZoneSuffix(zonaEstacion, zonaSiguiente))
                idMacrolineaAComprobar += getZoneName(zonaEstacion);

            int iconoTransbordo = ResourceUtils.getFragmentoLineaId(app, idMacrolineaAComprobar);

            holder.transferView1.setBackgroundResource(iconoTransbordo);
            holder.transferView2.setBackgroundResource(iconoTransbordo);
        }
    }

    /**
     * Añade el nombre de la estación e interacción en la vista para abrir la información de la estación.
     *
     * @param node         The current node.
     */
    private void bindStationName(CarruselData.CarruselNode node, StationViewHolder holder) {
        if (node != null && !node.isStationEmpty()) {
            holder.stationName.setText(node.stationDetail.station.nombreNormalizado);
            holder.stationName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The node is read from the tag at click time, so a recycled row reports the
                    // station it currently shows.
                    listener.onStationClick((CarruselData.CarruselNode) holder.itemView.getTag());
                }
            });
        } else {
            holder.stationName.setText("");
            holder.stationName.setOnClickListener(null);
        }
    }

    /**
     * Devuelve el recurso de parada según la posición en la línea y los cambios de zona.
     */
    private int getConnectionIcon(CarruselData.CarruselNode node,
                                  CarruselData.CarruselNode previousNode,
                                  CarruselData.CarruselNode nextNode,
                                  String idMacrolineaAComprobar) {

        // Whether neighbours exist picks the start, end or middle resource. A B1 station next to
        // zone A gets a marker: "_ci" on the first row, "_cf" on the last, "_f" or "_i" in
        // between.
        Estacion.Zona zonaActual = getStationZone(node);

        Estacion.Zona zonaAnterior = getStationZone(previousNode);
        Estacion.Zona zonaPosterior = getStationZone(nextNode);

        int resIdParada;
        if (previousNode == null) {
            if (Estacion.Zona.B1.equals(zonaActual) && Estacion.Zona.A.equals(zonaPosterior))
                idMacrolineaAComprobar += "_ci";
            resIdParada = ResourceUtils.getFragmentoInicioLineaId(app, idMacrolineaAComprobar);
        } else if (nextNode == null) {
            if (Estacion.Zona.B1.equals(zonaActual) && Estacion.Zona.A.equals(zonaAnterior))
                idMacrolineaAComprobar += "_cf";
            resIdParada = ResourceUtils.getFragmentoFinLineaId(app, idMacrolineaAComprobar);
        } else {
            // If both neighbours are in zone A, "_f" wins, because the next zone is checked first.
            if (Estacion.Zona.B1.equals(zonaActual)) {
                if (Estacion.Zona.A.equals(zonaPosterior))
                    idMacrolineaAComprobar += "_f";
                else if (Estacion.Zona.A.equals(zonaAnterior))
                    idMacrolineaAComprobar += "_i";
            }
            resIdParada = ResourceUtils.getFragmentoLineaId(app, idMacrolineaAComprobar);
        }

        return resIdParada;
    }

    /**
     * Indica si el recurso de trasbordo lleva el sufijo de la zona de la estación.
     */
    private boolean needsZoneSuffix(Estacion.Zona zonaEstacion, Estacion.Zona zonaSiguiente) {
        // With an unknown current zone, no suffix is added.
        if (zonaEstacion == null) {
            return false;
        }
        boolean ret;
        // B2 always takes the suffix, even next to zone A. Any other zone takes it only when
        // neither it nor the next zone is A.
        switch (zonaEstacion) {
            case B2:
                ret = true;
                break;
            default:
                ret = !Estacion.Zona.A.equals(zonaEstacion) && !Estacion.Zona.A.equals(zonaSiguiente);
                break;
        }

        return ret;
    }

    private void loadServiceIcon(String clave, View view) {
        Resources res = this.activity.getResources();
        int resIcono = ResourceUtils.getDrawableId(this.activity, clave);
        Drawable icono = res.getDrawable(resIcono);

        ViewUtils.applyDrawable(this.activity, icono, view, 3);
    }

    private void bindServices(CarruselData.CarruselNode node, RelativeLayout layout) {
        if (node == null || node.isStationEmpty())
            return;

        List<Servicio> servicios = node.stationDetail.station.listaServicios;
        // A station with no services inflates nothing and leaves the cleared layout empty.
        if (servicios == null || servicios.size() <= 0)
            return;

        // A new icon view is inflated and added on every bind, so bindRow must clear
        // servicesLayout before calling this. Otherwise recycled rows collect extra icon rows.
        View vistaPredefinida = LayoutInflater.from(activity).inflate(R.layout.view_icons_layout, null);


        // The inflated layout has ten slots, passed as 1 to 10 to getServiceViewId. Services past
        // the tenth are not shown, and unused slots are GONE.
        for (int i=0;i<10; i++) {
            View icono = vistaPredefinida.findViewById(ResourceUtils.getImageId(app, i+1));
            if (i<servicios.size()) {
                loadServiceIcon(servicios.get(i).getClave(), icono);
            } else {
                icono.setVisibility(View.GONE);
            }
        }

        layout.addView(vistaPredefinida);
        layout.requestLayout();
    }

    /**
     * Rellena la barra que indica el color de la estación en el organigrama de la linea.
     */
    private void bindZoneColor(CarruselData.CarruselNode node,
                               CarruselData.CarruselNode previousNode,
                               CarruselData.CarruselNode nextNode,
                               StationViewHolder holder) {

        Estacion.Zona zonaEstacion = getStationZone(node);

        String idMacrolineaAComprobar = String.valueOf(lineId);
        if (previousNode != null && nextNode != null)
            idMacrolineaAComprobar = "m"+idMacrolineaAComprobar;

        if (zonaEstacion != null && !Estacion.Zona.A.equals(zonaEstacion))
            idMacrolineaAComprobar += getZoneName(zonaEstacion);

        int resIdParada;

        resIdParada = getConnectionIcon(node, previousNode, nextNode, idMacrolineaAComprobar);
        holder.zoneColorView.setBackgroundResource(resIdParada);
    }

    /**
     * Rellena los datos de la fila de una estación.
     *
     * @param holder     The ViewHolder to fill up.
     * @param item       The station node.
     * @param beforeItem The previous station node (possibly null).
     * @param afterItem  The next station node (possibly null).
     */
    public void bindRow(StationViewHolder holder,
                        CarruselData.CarruselNode item,
                        CarruselData.CarruselNode beforeItem,
                        CarruselData.CarruselNode afterItem) {

        holder.zoneColorView.setVisibility(View.VISIBLE);

        //+ Nombre de la estación.
        bindStationName(item, holder);

        //+ Icono de linea o split.
        bindLineBackgrounds(item, beforeItem,holder);

        //+ Servicios
        holder.servicesLayout.removeAllViews();
        // removeAllViews just above must stay before this call, because bindServices only adds
        // views.
        bindServices(item, holder.servicesLayout);

        //+ Si cambio de zona, dibuja barra gruesa.
        bindZoneLine(item, beforeItem,holder);

        //+ Color del mapa organígrama.
        bindZoneColor(item, beforeItem, afterItem, holder);
    }

    /**
     * Rellena el layout con información de trenes.
     */
    public void bindTrainInfo(final LinearLayout trainLayout,
                              TextView trainView,
                              ImageView trainIcon,
                              final CarruselData.CarruselNode node) {
        // The slot is hidden, with its space kept, unless the node is BUSY and has a train.
        if (node==null || node.statusType != CarruselData.CarruselStatusType.BUSY || node.train==null) {
            trainLayout.setVisibility(View.INVISIBLE);
        } else {
            trainLayout.setVisibility(View.VISIBLE);

            CarruselData.CarruselNode.CarruselTrain currentTrain = node.train;

            trainView.setText(currentTrain.trainName);

            trainIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The node is captured when the row is bound, not read from the tag when
                    // clicked.
                    activity.onIndexedItem(2131886769, node);
                }
            });
        }
    }

    /**
     * Cambia la lista del RecyclerView.
     *
     * @param items   La lista de pares de nodos que va a renderizar el RecyclerView.
     */
    public void setItems(List items) {
        // Nothing is notified here; the RecyclerView redraws the new list only after a notify
        // call.
        this.items = items;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((StationViewHolder) holder, position);
    }

    /**
     * Rellena la vista con los datos del par de nodos que hay en la posicion correspondiente de la lista.
     *
     * @param holder   The ViewHolder to fill up.
     * @param position The position in the list.
     */
    public void bindItem(StationViewHolder holder, int position) {
        // Neighbours come from the first node of the adjacent pairs. At either end they are null,
        // which the bind methods treat as the first or last row.
        Pair<CarruselData.CarruselNode, CarruselData.CarruselNode> item = (Pair<CarruselData.CarruselNode, CarruselData.CarruselNode>) this.items.get(position);

        //Preparar los 3 nodos que necesitamos.
        CarruselData.CarruselNode currentNode = null;
        if (item!=null)
            currentNode = (CarruselData.CarruselNode) item.first;

        CarruselData.CarruselNode previousNode = null;
        if (position > 0) {
            Pair<CarruselData.CarruselNode, CarruselData.CarruselNode> anteriorItem = (Pair<CarruselData.CarruselNode, CarruselData.CarruselNode>) this.items.get(position - 1);
            previousNode = (CarruselData.CarruselNode) anteriorItem.first;
        }

        CarruselData.CarruselNode nextNode = null;
        if (position < items.size() - 1) {
            Pair<CarruselData.CarruselNode, CarruselData.CarruselNode> posteriorItem = (Pair<CarruselData.CarruselNode, CarruselData.CarruselNode>) this.items.get(position + 1);
            nextNode = (CarruselData.CarruselNode) posteriorItem.first;
        }

        //Nodo actual, leído al pulsar el nombre de la estación.
        holder.itemView.setTag(currentNode);

        //Datos de la estación como parada actual.
        bindRow(holder, currentNode, previousNode, nextNode);

        //Si procede, info de trasbordo.
        bindTransferIndicator(holder, currentNode, nextNode);

        //Rellenar layout de trenes.
        bindTrainInfo(holder.trainLayout1, holder.trainName1, holder.trainIcon1,
                (CarruselData.CarruselNode) item.first);
        // The second train slot uses the pair's second node.
        bindTrainInfo(holder.trainLayout2, holder.trainName2, holder.trainIcon2,
                (CarruselData.CarruselNode) item.second);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (this.items == null)
            return 0;
        return this.items.size();
    }

    @Override
    public StationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        // layoutType 1 selects the short row layout; any other value selects the full one.
        if (this.layoutType == 1)
            itemView = LayoutInflater.from(activity).inflate(R.layout.station_list_entry_short, parent, false);
        else
            itemView = LayoutInflater.from(activity).inflate(R.layout.station_list_entry, parent, false);
        return new StationViewHolder(itemView);
    }

    /**
     * Listener para el click en la información de una parada.
     */
    public interface OnStationClickListener {
        public void onStationClick(CarruselData.CarruselNode node);
    }
}
