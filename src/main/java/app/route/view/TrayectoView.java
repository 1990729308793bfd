/*
 * Fills one row of a route itinerary from a NodoMultimodal and its neighbours. The constructor
 * looks up the child views once, and bind is the single entry point: it sets the texts, then the
 * three connector icons (entry from the previous item, direction, link to the next item), then the
 * line badges, and for METRO nodes the zone marker and service icons. Neighbours arrive as Object
 * because they may be another NodoMultimodal, a TramoPie or null; the helper predicates reduce
 * them to mode, stop and zone comparisons. Most metro drawables are picked by building a resource
 * name from the lowercase line id plus zone suffixes.
 */
package app.route.view;

import app.media.ViewUtils;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import es.eltara.metroandroid.EltaRaActivity;
import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.red.estaciones.Estacion;
import es.eltara.metroandroid.modelo.red.estaciones.Servicio;
import es.eltara.metroandroid.modelo.trayectos.NodoMultimodal;
import es.eltara.metroandroid.modelo.trayectos.OpcionesRuta;
import es.eltara.metroandroid.modelo.trayectos.TramoPie;
import es.eltara.metroandroid.servicios.ServiceLocator;
import es.eltara.metroandroid.servicios.ResourceUtils;
import es.eltara.metroandroid.servicios.StationUtils;
import es.eltara.metroandroid.servicios.RouteBuilder;

import java.util.List;

public class TrayectoView {
    /** Marca de linea de metro ligero */
    View iconoLineaMetro;

    /** Texto linea EMT */
    TextView textoLineaEmt;

    /** Texto linea Cercanias */
    TextView textoLineaCercanias;

    /** Texto parada */
    TextView textoParada;

    /** Texto acceso metro */
    TextView textoAcceso;

    /** Texto número nodos metro */
    TextView textoNodos;

    /** Texto número nodos metro alternativo */
    TextView textoNodosAlt;

    /** Texto sentido metro */
    TextView textoSentido;

    /** Layout servicios metro */
    RelativeLayout layoutServicios;

    /** Layout linea metro */
    RelativeLayout layoutMetro;

    /** Layout linea cercanias */
    RelativeLayout layoutCercanias;

    /** Layout linea EMT */
    RelativeLayout layoutEmt;

    /** Icono entrada metro */
    View iconoEntrada;

    /** Icono sentido metro */
    View iconoSentido;

    /** Icono transbordo metro */
    View iconoTransbordo;

    /** Icono linea metro */
    View iconoLinea;

    /** Icono zona metro */
    View iconoZona;

    /**
     * Used for resources, inflating the services layout, drawable lookup by name and the stop
     * click callback.
     */
    EltaRaActivity activity;

    /**
     * Each child is looked up once here so bind can be called again on the same row without
     * further findViewById calls.
     */
    public TrayectoView(EltaRaActivity activity, View vista) {
        this.activity = activity;
        textoParada = (TextView) vista.findViewById(R.id.trayecto_parada);
        textoAcceso = (TextView) vista.findViewById(R.id.trayecto_acceso);
        textoSentido = (TextView) vista.findViewById(R.id.trayecto_sentido);
        layoutServicios = (RelativeLayout) vista.findViewById(R.id.layout_servicios);
        layoutMetro = (RelativeLayout) vista.findViewById(R.id.linea_metro);
        layoutCercanias = (RelativeLayout) vista.findViewById(R.id.linea_cercanias);
        layoutEmt = (RelativeLayout) vista.findViewById(R.id.linea_emt);
        textoLineaCercanias = (TextView) vista.findViewById(R.id.trayecto_linea_cercanias_text);
        textoLineaEmt = (TextView) vista.findViewById(R.id.trayecto_linea_emt_text);
        iconoZona = vista.findViewById(R.id.trayecto_zona);
        iconoLineaMetro = vista.findViewById(R.id.logo_linea_metro);
        iconoEntrada = vista.findViewById(R.id.logo_linea_entrada);
        iconoSentido = vista.findViewById(R.id.logo_linea_sentido);
        iconoTransbordo = vista.findViewById(R.id.logo_linea_transbordo);
        iconoLinea = vista.findViewById(R.id.logo_linea);
        textoNodos = (TextView) vista.findViewById(R.id.trayecto_num_nodos);
        textoNodosAlt = (TextView) vista.findViewById(R.id.trayecto_num_nodos_alt);
    }

    /**
     * anterior and siguiente are the neighbouring items (NodoMultimodal, TramoPie or null);
     * extension picks which of the two node-count views gets the text.
     */
    public void bind(NodoMultimodal nodo, Object anterior, Object siguiente, boolean extension) {
        mostrarParada(nodo);
        mostrarAcceso(nodo);
        mostrarNodos(nodo,extension);
        pintarIconoEntrada(nodo, anterior, siguiente);
        pintarIconoSentido(nodo, anterior, siguiente);
        pintarIconoTransbordo(nodo, anterior, siguiente);
        mostrarLinea(nodo);
        mostrarSentido(nodo);

        // Emptied on each call before the METRO check, so a non-metro node does not show services
        // added by an earlier bind on this view.
        if (layoutServicios != null) {
            layoutServicios.removeAllViews();
        }
        // Zone and services are repainted only for METRO nodes; for other modes the zone icon
        // keeps its current background.
        if (nodo.getModoTransporte() == OpcionesRuta.ModoTransporte.METRO) {
            pintarZona(nodo, anterior);
            pintarServicios(nodo, layoutServicios);
        }
    }

    /**
     * Counts the node itself plus each entry of getTramoNodosMetro: 3 listed nodes give 4, used
     * both to choose the plural form and as the format argument.
     */
    private void mostrarNodos(NodoMultimodal nodo, boolean extension) {
        if(nodo.getTramoNodosMetro() != null && nodo.getTramoNodosMetro().size()>0){
            textoNodos.setVisibility(View.VISIBLE);
            int nodos = nodo.getTramoNodosMetro().size()+1;
            // This local shadows the textoNodos field, which is why the field is reached through
            // this below.
            String textoNodos = activity.getResources().getQuantityString(2131755009,nodos,nodos);
            // Exactly one count view ends visible; extension sends the text to the alternate one
            // and hides the other.
            if(extension){
                this.textoNodosAlt.setText(textoNodos);
                this.textoNodosAlt.setVisibility(View.VISIBLE);
                this.textoNodos.setVisibility(View.GONE);
            }else{
                this.textoNodos.setText(textoNodos);
                this.textoNodos.setVisibility(View.VISIBLE);
                this.textoNodosAlt.setVisibility(View.GONE);
            }
        }else{
            // A null or empty node list hides both count views.
            textoNodos.setVisibility(View.GONE);
            textoNodosAlt.setVisibility(View.GONE);
        }
    }


    /** Icono de inicio o fin de tramo, según si el modo cambia respecto al nodo anterior */
    private int resolveIcono(NodoMultimodal nodo, Object anterior, Object siguiente, String id) {
        // Stays -1 when the mode matches no case; callers only apply positive ids.
        int idRecurso = -1;

        // Start icon when there is no previous item, it is a TramoPie, or its mode differs;
        // otherwise the node closes a same-mode run and gets the end icon.
        if (esModoDistintoOVacio(anterior,nodo)) {

            switch (nodo.getModoTransporte()) {

                case EMT:
                    idRecurso = 2131231006;
                    break;

                case CERCANIAS:
                    idRecurso = 2131231005;
                    break;

                case METRO:
                    // esMetro guards both nodes so their zones are non-null before comparing.
                    // Example: id "l1b1" at a B1 node whose next node is in zone A becomes
                    // "trayecto_inicio_l1b1_ci".
                    if(esMetro(nodo) && esMetro(siguiente)) {
                        if(Estacion.Zona.B1.equals(nodo.getEstacionMetroAsociada().getZona())
                                && Estacion.Zona.A.equals(((NodoMultimodal)siguiente).getEstacionMetroAsociada().getZona())) {
                            id += "_ci";
                        }
                    }
                    idRecurso = ResourceUtils.getDrawableId(activity, "trayecto_inicio_" + id);
                    break;
            }

        } else {
            switch (nodo.getModoTransporte()) {

                case EMT:
                    idRecurso = 2131230964;
                    break;

                case CERCANIAS:
                    idRecurso = 2131230963;
                    break;

                case METRO:
                	// Mirror of the start case using the previous node: a B1 node after a zone A
                	// node gets "_cf" appended.
                	if(esMetro(nodo) && esMetro(anterior)) {
                        if(Estacion.Zona.B1.equals(nodo.getEstacionMetroAsociada().getZona())
                                && Estacion.Zona.A.equals(((NodoMultimodal)anterior).getEstacionMetroAsociada().getZona())) {
                            id += "_cf";
                        }
                    }
                    idRecurso = ResourceUtils.getDrawableId(activity, "trayecto_fin_" + id);
                    break;
            }

        }
        return idRecurso;
    }

    /**
     * True only for a METRO NodoMultimodal whose station and zone are both present; callers rely
     * on it before dereferencing getZona.
     */
    private boolean esMetro(Object o) {
        if (o == null) {
            return false;
        }

        if (!(o instanceof NodoMultimodal)) {
        	return false;
        }

        NodoMultimodal nodo = (NodoMultimodal) o;
        if (nodo.getModoTransporte() != OpcionesRuta.ModoTransporte.METRO) {
            return false;
    	}
        if (nodo.getEstacionMetroAsociada() == null) {
            return false;
    	}
        if (nodo.getEstacionMetroAsociada().getZona() == null) {
            return false;
    	}
        return true;
    }

    /**
     * A TramoPie counts as a mode change; any other non-null value is cast to NodoMultimodal and
     * compared by mode.
     */
    private boolean esModoDistintoOVacio(Object anterior, NodoMultimodal actual) {
        if (anterior == null) {
            return true;
        }

        return anterior instanceof TramoPie || ((NodoMultimodal) anterior).getModoTransporte() != actual.getModoTransporte();
    }

    /**
     * Used by pintarIconoSentido to decide whether a node runs on into siguiente or continues from
     * anterior.
     */
    private boolean esContinuo(Object actual, Object siguiente) {
        return esMismaParada(actual,siguiente) || tieneModosDistintos(actual,siguiente);
    }

    /**
     * Null or TramoPie on either side yields false, so unlike esModoDistintoOVacio a foot segment
     * is not treated as a mode change here.
     */
    private boolean tieneModosDistintos(Object anterior, Object siguiente) {
        NodoMultimodal nodoActual = anterior != null && anterior instanceof NodoMultimodal ? (NodoMultimodal) anterior : null;
        NodoMultimodal nodoSiguiente = siguiente != null && siguiente instanceof NodoMultimodal ? (NodoMultimodal) siguiente : null;
        return nodoActual!=null && nodoSiguiente!=null && nodoActual.getModoTransporte()!=nodoSiguiente.getModoTransporte();
    }

    /**
     * True when the RouteBuilder check accepts the pair, or when both nodes share a mode and have
     * equal non-empty stop names, compared case-sensitively.
     */
    private boolean esMismaParada(Object anterior, Object siguiente) {
        NodoMultimodal nodoActual = anterior != null && anterior instanceof NodoMultimodal ? (NodoMultimodal) anterior : null;
        NodoMultimodal nodoSiguiente = siguiente != null && siguiente instanceof NodoMultimodal ? (NodoMultimodal) siguiente : null;
        return RouteBuilder.isDistintaParadaMetro(nodoActual, nodoSiguiente) || (nodoActual!=null && nodoSiguiente!=null
                && nodoActual.getModoTransporte()==nodoSiguiente.getModoTransporte()
                && !TextUtils.isEmpty(nodoActual.getNombreParada()) && !TextUtils.isEmpty(nodoSiguiente.getNombreParada())
                && nodoActual.getNombreParada().equals(nodoSiguiente.getNombreParada()));
    }

    /**
     * EMT stops get their id in parentheses, e.g. name "Centro" with id "42" gives "Centro (42)";
     * other modes or an empty id return the bare name, and a null node returns null.
     */
    private String formatearParada(NodoMultimodal nodo) {
        if (nodo != null) {
            switch (nodo.getModoTransporte()) {
                case EMT:
                    StringBuffer sb = new StringBuffer(nodo.getNombreParada());
                    if (!TextUtils.isEmpty(nodo.getIdParada())){
                        sb.append(" (").append(nodo.getIdParada()).append(")");
                        return sb.toString();
                    }
                    return nodo.getNombreParada();
                default:
                    return nodo.getNombreParada();

            }
        }
        return null;
    }

    /**
     * Decides whether the outgoing metro connector gets the zone suffix. Zone A never does;
     * outside A it does unless the node is B1, the next zone is A and it is not the same stop as
     * anterior. So B2 gives true, while B1 followed by A at a different stop gives false.
     */
    private boolean esTransbordoMetro(NodoMultimodal nodo, Object anterior, Estacion.Zona zona, Estacion.Zona zonaSiguiente) {
        return (!Estacion.Zona.A.equals(zona) && esMismaParada(anterior, nodo)) || (!Estacion.Zona.A.equals(zona) && (!Estacion.Zona.B1.equals(zona) || !Estacion.Zona.A.equals(zonaSiguiente)));
    }

    /**
     * Same rule from the incoming side: && binds tighter than ||, so this matches
     * esTransbordoMetro with the neighbours swapped; a B1 node preceded by zone A is true only
     * when it is the same stop as siguiente.
     */
    private boolean esTransbordoInverso(NodoMultimodal nodo, Object siguiente, Estacion.Zona zona, Estacion.Zona zonaAnterior) {
        return (!Estacion.Zona.A.equals(zona) && esMismaParada(nodo, siguiente)) || (!Estacion.Zona.A.equals(zona)) && (!Estacion.Zona.B1.equals(zona) || !Estacion.Zona.A.equals(zonaAnterior));
    }

    /**
     * actual is not consulted; only a present, non-foot next item counts.
     */
    private boolean esValidoPara(NodoMultimodal actual, Object siguiente) {
        return siguiente != null && !(siguiente instanceof TramoPie);
    }

    private boolean esValido(Object anterior) {
        return anterior != null && !(anterior instanceof TramoPie);
    }

    /**
     * Prefers the node's own line id and falls back to the previous node's, lowercased, e.g. "L1"
     * becomes "l1"; returns null when neither has one.
     */
    private String idLineaMinuscula(Object anterior, NodoMultimodal nodo) {
        if (nodo != null){
            if (!TextUtils.isEmpty(nodo.getIdLinea())) {
                return nodo.getIdLinea().toLowerCase();
            }
            if (anterior != null && anterior instanceof NodoMultimodal) {
                NodoMultimodal nodoAnterior = (NodoMultimodal) anterior;
                if (!TextUtils.isEmpty(nodoAnterior.getIdLinea())) {
                    return nodoAnterior.getIdLinea().toLowerCase();
                }
            }
        }
        return null;
    }

    /**
     * Lowercase enum name used as a resource-name suffix, e.g. B2 gives "b2"; the station's zone
     * must be non-null.
     */
    private String nombreZona(Estacion estacion) {
        return estacion.getZona().name().toLowerCase();
    }

    /**
     * Both zones default to A when the node or anterior is not a complete metro node, so a marker
     * appears only where the zone changes into B1, B2 or B3. Example: A then B2 selects the B2
     * resource; B2 then B2, or B1 then A, keep the default resource.
     */
    private void pintarZona(NodoMultimodal nodo, Object anterior) {
        Estacion.Zona zona = Estacion.Zona.A;
        if (esMetro(nodo)) {
            zona = nodo.getEstacionMetroAsociada().getZona();
        }

        Estacion.Zona zonaAnterior = Estacion.Zona.A;
        if (esMetro(anterior)){
            zonaAnterior = ((NodoMultimodal) anterior).getEstacionMetroAsociada().getZona();
        }

        int idRecurso = 2131231049;

        if (!zona.equals(zonaAnterior)) {
            switch (zona) {
                case B1:
                    idRecurso = 2131231125;
                    break;
                case B2:
                    idRecurso = 2131231126;
                    break;
                case B3:
                    idRecurso = 2131231127;
                    break;
                default:
                    break;
            }
        }

        iconoZona.setBackgroundResource(idRecurso);
    }

    /**
     * Looks the line up in the network by id: a recognised abbreviation selects the drawable named
     * linea_icono_<abbr>_split, another line uses ResourceUtils.getLineaIconId, and an unknown
     * line keeps the default resource.
     */
    private void pintarIconoLinea(NodoMultimodal nodo) {
        int idRecurso = 2131231049;
        if (nodo != null && ServiceLocator.getInstance().getNetwork().getLinea(nodo.getIdLinea()) != null) {
            String linea = ServiceLocator.getInstance().getNetwork().getLinea(nodo.getIdLinea()).getAbreviatura().toLowerCase();
            if(ViewUtils.isValidLineId(linea)) {
                idRecurso = ResourceUtils.getIdentifier(activity, "linea_icono_" + linea + "_split", "drawable");
            } else {
                idRecurso = ResourceUtils.getLineaIconId(activity, ServiceLocator.getInstance().getNetwork().getLinea(nodo.getIdLinea()));
            }
        }

        iconoLinea.setBackgroundResource(idRecurso);
    }

    /**
     * Only ml1, ml2 and ml3 get a resource. For any other line the view is hidden, and it is
     * shown again when a later bind finds one of those lines.
     */
    private void pintarLineaMetro(NodoMultimodal nodo) {
        int idRecurso = 0;
        if (nodo != null && ServiceLocator.getInstance().getNetwork().getLinea(nodo.getIdLinea()) != null) {
            String linea = ServiceLocator.getInstance().getNetwork().getLinea(nodo.getIdLinea()).getAbreviatura().toLowerCase();
            if (ViewUtils.isValidLineId(linea)) {
                // valueOf is only reached after isValidLineId accepts the string.
                switch (ViewUtils.LineId.valueOf(linea)) {
                    case ml1:
                    case ml2:
                    case ml3:
                        idRecurso = 2131231282;
                        break;
                    default:
                        idRecurso = 0;
                        break;
                }
            }
        }

        if (idRecurso > 0) {
            iconoLineaMetro.setBackgroundResource(idRecurso);
            iconoLineaMetro.setVisibility(View.VISIBLE);
        } else {
            iconoLineaMetro.setVisibility(View.GONE);
        }
    }

    /**
     * Connector toward the next item. A missing or TramoPie next item keeps the default resource;
     * a mode change or the same stop uses the fixed link resources, the second one for metro nodes
     * outside zone A; otherwise the connector follows the node's mode.
     */
    private void pintarIconoTransbordo(NodoMultimodal nodo, Object anterior, Object siguiente) {
        int idRecurso = 2131231049;

        if (esValidoPara(nodo, siguiente)) {
            if (tieneModosDistintos(nodo, siguiente)) {
                idRecurso = 2131231047;
            } else if (esMismaParada(nodo, siguiente)) {
                if(esMetro(nodo) && !Estacion.Zona.A.equals(nodo.getEstacionMetroAsociada().getZona())){
                    idRecurso = 2131231048;
                }else{
                    idRecurso = 2131231047;
                }
            } else {
                switch (nodo.getModoTransporte()) {

                    case EMT:
                        idRecurso = 2131230962;
                        break;

                    case CERCANIAS:
                        idRecurso = 2131230961;
                        break;

                    case METRO:

                        // Example: line "l1" at a B3 node where esTransbordoMetro holds gives
                        // "trayecto_transbordo_l1b3"; without it the bare line id is used.
                        String id = idLineaMinuscula(anterior, nodo);
                        if(esMetro(nodo) && esMetro(siguiente)) {

                            boolean transbordoMetro = esTransbordoMetro(nodo, anterior
                                    , nodo.getEstacionMetroAsociada().getZona()
                                    , ((NodoMultimodal)siguiente).getEstacionMetroAsociada().getZona());
                            if (transbordoMetro) {
                                id = id + nombreZona(nodo.getEstacionMetroAsociada());
                            }
                        }
                        idRecurso = ResourceUtils.getDrawableId(activity, "trayecto_transbordo_" + id);
                        break;
                }
            }
        }

        // Applied only when positive, so a name lookup that yields no id leaves the previous
        // background in place.
        if (idRecurso > 0) {
            iconoTransbordo.setBackgroundResource(idRecurso);
        }
    }

    /**
     * Starts at 0, so nothing is applied when no case sets an id. The node's own continuation is
     * checked first, so a node continuous with both neighbours gets the ini icon.
     */
    private void pintarIconoSentido(NodoMultimodal nodo, Object anterior, Object siguiente) {
        int idRecurso = 0;
        String id = idLineaMinuscula(anterior, nodo);

        if (esContinuo(nodo, siguiente)) {
            switch (nodo.getModoTransporte()) {
                case EMT:
                    idRecurso = 2131231443;
                    break;

                case CERCANIAS:
                    idRecurso = 2131231442;
                    break;

                case METRO:
                    if(esMetro(nodo)) {
                        if (!Estacion.Zona.A.equals(nodo.getEstacionMetroAsociada().getZona())) {
                            // Example: line "l1" in zone B2 continuing to the next stop gives
                            // "trayecto_sentido_ini_l1b2_i"; zone A leaves the bare line id.
                            id = id + nombreZona(nodo.getEstacionMetroAsociada()) + "_i";
                        }
                    }
                    idRecurso = ResourceUtils.getDrawableId(activity, "trayecto_sentido_ini_" + id);
                    break;
            }
        } else if (esContinuo(anterior, nodo)) {
            switch (nodo.getModoTransporte()) {
                case EMT:
                    idRecurso = 2131231411;
                    break;

                case CERCANIAS:
                    idRecurso = 2131231410;
                    break;

                case METRO:
                    if(esMetro(nodo)) {
                        if (!Estacion.Zona.A.equals(nodo.getEstacionMetroAsociada().getZona())) {
                            id = id + nombreZona(nodo.getEstacionMetroAsociada()) + "_f";
                        }
                    }
                    idRecurso = ResourceUtils.getDrawableId(activity, "trayecto_sentido_fin_" + id);
                    break;
            }
        } else {
            // Neither side is continuous: the zone suffix, without _i or _f, is passed on and
            // resolveIcono chooses start or end from the previous item's mode.
            if(esMetro(nodo)) {
                if (!Estacion.Zona.A.equals(nodo.getEstacionMetroAsociada().getZona())) {
                    id = id + nombreZona(nodo.getEstacionMetroAsociada());
                }
            }
            idRecurso = resolveIcono(nodo, anterior, siguiente, id);

        }

        if (idRecurso > 0) {
            iconoSentido.setBackgroundResource(idRecurso);
        }
    }

    /**
     * Connector from the previous item, mirroring pintarIconoTransbordo: anterior is compared with
     * the node, esTransbordoInverso decides the zone suffix, and modes without a case fall back to
     * the default resource.
     */
    private void pintarIconoEntrada(NodoMultimodal nodo, Object anterior, Object siguiente) {
        int idRecurso = 2131231049;

        if (esValido(anterior)) {
            if (tieneModosDistintos(anterior, nodo)) {
                idRecurso = 2131231047;
            } else if (esMismaParada(anterior, nodo)) {
                if(esMetro(nodo) && !Estacion.Zona.A.equals(nodo.getEstacionMetroAsociada().getZona())){
                    idRecurso = 2131231048;
                }else{
                    idRecurso = 2131231047;
                }
            } else {
                switch (nodo.getModoTransporte()) {

                    case EMT:
                        idRecurso = 2131230962;
                        break;

                    case CERCANIAS:
                        idRecurso = 2131230961;
                        break;

                    case METRO:

                        String id = idLineaMinuscula(anterior, nodo);

                        if(esMetro(nodo) && esMetro(anterior)) {

                            boolean transbordoInverso = esTransbordoInverso(nodo, siguiente
                                    , nodo.getEstacionMetroAsociada().getZona()
                                    , ((NodoMultimodal)anterior).getEstacionMetroAsociada().getZona());
                            if (transbordoInverso) {
                                id = id + nombreZona(nodo.getEstacionMetroAsociada());
                            }
                        }
                        idRecurso = ResourceUtils.getDrawableId(activity, "trayecto_transbordo_" + id);

                        break;
                    default:
                        idRecurso = 2131231049;
                }
            }
        }

        if (idRecurso > 0) {
            iconoEntrada.setBackgroundResource(idRecurso);
        }
    }

    /**
     * The inflated layout has ten icon slots found through ResourceUtils.getImageId with 1-based
     * positions. With 3 services, slots 1 to 3 get the drawable ResourceUtils resolves from each
     * service key and slots 4 to 10 are hidden; services past the tenth are not shown.
     */
    private void pintarServicios(NodoMultimodal nodo, RelativeLayout layoutServicios){
        List<Servicio> servicios = null;
        if(nodo != null && nodo.getEstacionMetroAsociada() != null){
            servicios = nodo.getEstacionMetroAsociada().getServicios();
        }

        if(servicios != null && servicios.size()>0){
            LayoutInflater layoutInflater = LayoutInflater.from(activity);
            // Inflated without a parent and then added to layoutServicios, which bind emptied
            // first.
            View vistaServicios = layoutInflater.inflate(2131492982, null);

            for(int i=0; i<10; i++){
                int idIcono = ResourceUtils.getImageId(activity, i+1);
                View icono = vistaServicios.findViewById(idIcono);
                if(i<servicios.size()){
                    String clave = servicios.get(i).getClave();
                    Drawable drawable = activity.getResources().getDrawable(
                            ResourceUtils.getDrawableId(activity, clave));
                    ViewUtils.applyDrawable(activity, drawable, icono, 3);
                }else{
                    icono.setVisibility(View.GONE);
                }
            }

            layoutServicios.addView(vistaServicios);
            layoutServicios.requestLayout();
        }
    }

    private void mostrarAcceso(NodoMultimodal nodo) {
        // Only METRO nodes with a non-empty access show it, prefixed by a fixed string and a
        // space.
        if (nodo.getModoTransporte() == OpcionesRuta.ModoTransporte.METRO && !TextUtils.isEmpty(nodo.getAcceso())) {
            textoAcceso.setVisibility(View.VISIBLE);
            textoAcceso.setText(activity.getString(2131886114) + " " + nodo.getAcceso());
        } else {
            textoAcceso.setVisibility(View.GONE);
        }
    }

    /**
     * A null node changes nothing. When isCambioAnden is true all three line layouts are hidden.
     * For EMT and CERCANIAS an empty line id leaves the previous text in place; for METRO the
     * badge is shown, and its icons painted, only when a line id exists.
     */
    private void mostrarLinea(NodoMultimodal nodo) {
        if (nodo != null) {
            if (!nodo.isCambioAnden()) {
                switch (nodo.getModoTransporte()) {
                    case EMT:
                        layoutMetro.setVisibility(View.GONE);
                        layoutCercanias.setVisibility(View.GONE);
                        layoutEmt.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(nodo.getIdLinea())) {
                            textoLineaEmt.setText(nodo.getIdLinea());
                        }
                        break;

                    case CERCANIAS:
                        layoutMetro.setVisibility(View.GONE);
                        layoutEmt.setVisibility(View.GONE);
                        layoutCercanias.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(nodo.getIdLinea())) {
                            textoLineaCercanias.setText(nodo.getIdLinea());
                        }
                        break;

                    case METRO:
                        layoutCercanias.setVisibility(View.GONE);
                        layoutEmt.setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(nodo.getIdLinea())) {
                            layoutMetro.setVisibility(View.VISIBLE);
                            pintarIconoLinea(nodo);
                            pintarLineaMetro(nodo);

                        } else {
                            layoutMetro.setVisibility(View.GONE);
                        }
                        break;

                }
            } else {
                layoutMetro.setVisibility(View.GONE);
                layoutEmt.setVisibility(View.GONE);
                layoutCercanias.setVisibility(View.GONE);
            }
        }
    }

    private void mostrarParada(NodoMultimodal nodo) {
        // METRO stops with an id become clickable and carry their name as tag; other nodes get the
        // listener cleared so one from an earlier bind does not remain.
        textoParada.setText(formatearParada(nodo));
        if (nodo.getModoTransporte() == OpcionesRuta.ModoTransporte.METRO && !TextUtils.isEmpty(nodo.getIdParada())) {
            textoParada.setTag(nodo.getNombreParada());
            textoParada.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The id is parsed as an integer to find the station; a non-numeric id or any
                    // failure in the lookup or callback is caught and only printed.
                    try {
                        Estacion estacion = StationUtils.findEstacionById(Integer.parseInt(nodo.getIdParada()));
                        activity.onIndexedItem(2131886270, estacion);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            textoParada.setOnClickListener(null);
        }
    }

    private void mostrarSentido(NodoMultimodal nodo) {
        // Shown only for METRO nodes with a non-empty direction text; otherwise hidden so an
        // earlier value does not show.
        if (nodo.getModoTransporte() == OpcionesRuta.ModoTransporte.METRO && !TextUtils.isEmpty(nodo.getSentido())) {
            textoSentido.setVisibility(View.VISIBLE);
            textoSentido.setText(nodo.getSentido());
        } else {
            textoSentido.setVisibility(View.GONE);
        }
    }
}
