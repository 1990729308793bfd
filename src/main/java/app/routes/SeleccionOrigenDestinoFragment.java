package app.routes;

import app.base.ConfirmDialogFragment;
import app.base.TabsFragment;
import app.callbacks.StationListCallback;
import app.callbacks.TrayectoCallback;
import app.callbacks.TrayectoStepCallback;
import handlers.ManejadorMensajes;
import app.incidents.IncidentRouteTask;
import app.media.LocationFinder;
import app.media.TaskRunner;
import app.media.TimeUtils;
import app.route.RouteCalculationTask;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import es.eltara.metroandroid.MetroApplication;
import es.eltara.metroandroid.EltaRaActivity;
import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.red.estaciones.Estacion2;
import es.eltara.metroandroid.modelo.trayectos.OpcionesRuta;
import es.eltara.metroandroid.modelo.trayectos.RutaMultimodal;
import es.eltara.metroandroid.modelo.trayectos.Trayecto;
import es.eltara.metroandroid.servicios.DialogosAlerta;
import es.eltara.metroandroid.servicios.RouteBuilder;
import es.eltara.metroandroid.utils.ConnectionUtils;
import es.eltara.metroandroid.views.MetroBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static handlers.ManejadorMensajes.TipoMensaje.ERROR_CALCULO_RUTA;

/**
 * Fragmento para la selección del origen y el destino del trayecto
 *
 */
public class SeleccionOrigenDestinoFragment extends TabsFragment implements StationListCallback, TrayectoCallback, TrayectoStepCallback {
    private Estacion2 destino;
    private Estacion2 origen;
    private int tipoOrigen;
    private int tipoDestino;
    private OpcionesRuta opciones;


    private void configurarPestanas() {

        // tabCount must equal the number of cargarPestana calls. Origin is loaded first so that
        // tabInfos index 0 matches tabLayoutIds[0], and destination matches index 1.
        tabCount = 2;
        tabLayoutIds = new int[tabCount];
        tabInfos = new ArrayList<>();
        cargarPestanaOrigen();
        cargarPestanaDestino();

        // setupTabs runs only after both arrays are filled. Initial tabs are chosen afterwards
        // because they need the tab hosts.
        this.setupTabs();
        this.seleccionarPestanasPorTag();
    }

    private void cargarPestanaDestino() {
        tabLayoutIds[1] = R.id.tab_seleccion_destino;
        List<TabInfo> tabDestinoInfo = new ArrayList<>();
        tabDestinoInfo.add(new TabInfo(R.id.tab_destino_estacion, getResourceString(R.string.estaciones), R.layout.tab_button));
        tabDestinoInfo.add(new TabInfo(R.id.tab_destino_calle, getResourceString(R.string.calles), R.layout.tab_button));
        tabInfos.add(tabDestinoInfo);
    }

    private void cargarPestanaOrigen() {
        tabLayoutIds[0] = R.id.tab_seleccion_origen;

        List<TabInfo> tabOrigenInfo = new ArrayList<>();
        tabOrigenInfo.add(new TabInfo(R.id.tab_origen_estacion, getResourceString(R.string.estaciones), R.layout.tab_button));
        tabOrigenInfo.add(new TabInfo(R.id.tab_origen_calle, getResourceString(R.string.calles), R.layout.tab_button));
        tabInfos.add(tabOrigenInfo);
    }


    private LocationFinder gestorMapa;

    private Button[] botones;
    private Button botonCalcular;

    /**
     * Ajusta el margen inferior de la vista a los insets del sistema
     */
    private static WindowInsetsCompat aplicarMargenInferior(
            final View view, final WindowInsetsCompat windowInsets) {
        final Insets bars =
                windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

        final ViewGroup.MarginLayoutParams params =
                (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // The bottom margin is replaced, not added to. The same insets are returned unchanged.
        params.bottomMargin = bars.bottom;

        view.setLayoutParams(params);
        return windowInsets;
    }

    public static SeleccionOrigenDestinoFragment nuevaInstancia() {
        return new SeleccionOrigenDestinoFragment();
    }

    /**
     * Claves de los parámetros del intent
     */
    protected String claveOrigen;
    protected String claveDestino;
    protected String claveTipoOrigen;
    protected String claveTipoDestino;
    protected String claveTipoBoton;
    protected String claveSeleccion;
    protected String claveEtiqueta;
    protected String claveTrayecto;


    /**
     * Carga las cadenas usadas como parametros en el fragmento
     */
    private void cargarCadenas() {
        claveOrigen = getResourceString(R.string.parametro_nombre_origen);
        claveDestino = getResourceString(R.string.parametro_nombre_destino);
        claveTipoOrigen = getResourceString(R.string.parametro_origen);
        claveTipoDestino = getResourceString(R.string.parametro_tipo_destino);
        claveTipoBoton = getResourceString(R.string.parametro_tipo_boton);
        claveSeleccion = getResourceString(R.string.parametro_resultado_seleccion);
        claveEtiqueta = getResourceString(R.string.parametro_boton_tag);
        claveTrayecto = getResourceString(R.string.parametro_trayecto);
    }

    private IncidentRouteTask tareaRutaEstacion;
    private RouteCalculationTask tareaRutaCalle;

    protected ErrorHandler manejador = new ErrorHandler();

    /**
     * Static nested class, so it holds no reference to the fragment. Its activity is set in
     * onResume and cleared in onDestroy.
     */
    static class ErrorHandler extends ManejadorMensajes {
        @Override
        protected final void procesarMensaje(Message msg) {

            EltaRaActivity activity = actividad;

            if (activity != null) {
                // msg.what must be a TipoMensaje ordinal, since it indexes TIPOS_MENSAJE. arg1 and
                // arg2 are string resource ids for the dialog title and message. Messages handled
                // while actividad is null are dropped.
                switch (TIPOS_MENSAJE[msg.what]) {
                    case ERROR_CALCULO_RUTA:
                        String title = activity.getString(msg.arg1);
                        String message = activity.getString(msg.arg2);
                        DialogosAlerta.mostrarDialogoSimple(activity, ConfirmDialogFragment.ButtonMode.SOLO_BOTON_OK, title, message, null);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void calcularRuta() {
        MetroApplication app = (MetroApplication) metroActivity.getApplication();
        if (app != null) {
            if (!app.isUserLoggedIn()) {
                // ubicacionesCompletas has a side effect: it shows its own toast when a point is
                // missing. Because && short-circuits, ubicacionesDistintas runs only when both
                // points are set, so at most one of the two toasts appears.
                if (this.ubicacionesCompletas() && this.ubicacionesDistintas(origen, destino)) {

                    if (opciones != null) {

                        // Si la fecha y hora de consulta es anterior al momento actual no continuamos con la consulta
                        Calendar calendario = opciones.getFechaHora();
                        // Checks run in a fixed order: a past date first, then early morning, then
                        // connectivity. A failed date check reports its error and never starts a
                        // task. With opciones null, nothing happens and no message is shown.
                        if (calendario.getTime().before(opciones.now())) {
                            manejador.sendMessage(manejador.obtainMessage(ERROR_CALCULO_RUTA.ordinal(), R.string.calculo_ruta, R.string.error_realizar_consulta_pasado));
                        } else if (TimeUtils.isEarlyMorning(calendario.getTime()))  {
                            manejador.sendMessage(manejador.obtainMessage(ERROR_CALCULO_RUTA.ordinal(), R.string.calculo_ruta, R.string.error_madrugada));
                        } else if (ConnectionUtils.isNetworkAvailable(metroActivity)) {
                            iniciarCalculoRutaOnline();
                        } else {
                            iniciarCalculoRutaSinConexion();
                        }
                    }
                }
            } else {
                // Opción no disponible: se informa al usuario
                String message = getActivity().getResources().getString(R.string.error_opcion_no_aviable_from_menu_for_this_service_credential);
                // With an incomplete network no route is calculated here, only this toast.
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Inicio del calculo de ruta sin conexion
     */
    private void iniciarCalculoRutaSinConexion() {
        tareaRutaEstacion = new IncidentRouteTask(metroActivity, this, opciones, origen, destino);
        TaskRunner.execute(tareaRutaEstacion);
    }

    /**
     * Inicio del calculo de ruta con conexion
     */
    private void iniciarCalculoRutaOnline() {
        tareaRutaCalle = new RouteCalculationTask(metroActivity, this, opciones, origen, destino);
        TaskRunner.execute(tareaRutaCalle);
    }

    /**
     * Comprobamos si falta alguna de las ubicaciones de origen o destino.
     * @return falta al menos uno (origen o destino)
     */
    private boolean faltanUbicaciones() {
        boolean result = false;
        if (origen == null || destino == null) {
            result = true;
            // Shows its toast whenever either point is missing and returns true.
            String message = this.metroActivity.getApplication().getString(R.string.falta_origen_destino);
            Toast.makeText(this.metroActivity, message, Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    /**
     * Comprueba que estén definidos los puntos de inicio y fin de la ruta
     *
     * @return true si están el origen y el destino. False en caso contrario
     */
    private boolean ubicacionesCompletas() {
        return !faltanUbicaciones();
    }

    /**
     * Comprueba si las ubicaciones de origen y fin son correctas
     * @param origen posicion
     * @param destino posicion (latLng, descripcion)
     * @return verdadero si las ubicaciones son distintas   falso en caso contrario
     */
    private boolean ubicacionesDistintas(Estacion2 origen, Estacion2 destino) {
        boolean correcto = true;
        if (origen != null) {
            // A pair counts as the same place on any of three tests: identical coordinates, equal
            // non-empty descriptions, or a distance of 5 or less by
            // LocationFinder.distanceBetween. The toast is shown once, whichever test matched. A
            // null origen returns true, and destino must be non-null whenever origen is, which
            // calcularRuta ensures by checking ubicacionesCompletas first.
            if ((origen.getLatitud() == destino.getLatitud() && origen.getLongitud() == destino.getLongitud())
                    || (!TextUtils.isEmpty(origen.getDescripcion()) && !TextUtils.isEmpty(destino.getDescripcion()) && origen.getDescripcion().equals(destino.getDescripcion()))
                    || LocationFinder.distanceBetween(LocationFinder.toLatLng(this.metroActivity, origen), LocationFinder.toLatLng(this.metroActivity, destino)) <= 5) {
                correcto = false;
            }
            /*
              En caso de que el origen y el destino coincidan mostraremos
              un mensaje de error
             */
            if (!correcto) {
                String message = this.metroActivity.getApplication().getString(R.string.origen_destino_iguales);
                Toast.makeText(this.metroActivity, message, Toast.LENGTH_SHORT).show();
            }
        }
        return correcto;
    }


    /**
     * Muestra la descripción de la estación en el botón indicado
     * */
    private void actualizarTextoBoton(int idBoton, Estacion2 estacion) {
        // Estacion vacia?
        if (estacion != null) {
            // Recorre el array de botones, buscando el que
            // coincide con el pasado por parametro
            for (Button b : botones) {
                if (b.getId() == idBoton) {
                    b.setText(estacion.getDescripcion());
                    break;
                }
            }
        }
    }

    /**
     * Configura la barra de la aplicación
     * @param layout Layout del fragmento
     */
    private void configurarToolbar(View layout) {
        String title = getResourceString(R.string.multimodal_search_title);
        MetroBar toolbar = (MetroBar) layout.findViewById(R.id.multimodal_search_toolbar);
        toolbar.setTitle(title);
        toolbar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                metroActivity.onBackPressed();
            }
        });
    }


    /**
     * Configura la selección de varios modos de transporte
     * @param layout Layout de fragmento
     * @param vista tiene que estar declarada en el enum VistaTransporte
     */
    private void configurarModoTransporte(View layout, final VistaTransporte vista) {
        final SwitchCompat interruptor = buscarSwitch(layout, vista);
        // Every mode in VistaTransporte needs a Boolean entry in getModosTransporte, which is
        // unboxed here.
        interruptor.setChecked((Boolean) opciones.getModosTransporte().get(vista.modo));
        interruptor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Excepción para el caso de metro (no deshabilitable)
                if (vista != VistaTransporte.VISTA_METRO) {
                    opciones.getModosTransporte().put(vista.modo, isChecked);
                } else {
                    interruptor.setChecked(true);
                }
            }
        });

        // Excepción para el caso de metro (no deshabilitable)
        if (vista != VistaTransporte.VISTA_METRO) {
            layout.findViewById(vista.idBoton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buscarSwitch(layout, vista).toggle();
                }
            });
        }
    }

    /**
     * Restaura el texto de los campos de origen y destino
     */
    private void restaurarSeleccion() {
        // Tab host index 0 is the origin, index 1 is the destination.
        if (tipoOrigen != 0) {
            actualizarTextoBoton(tipoOrigen, origen);
            seleccionarPestana(BotonOrigenDestino.buscarPorId(tipoOrigen), 0);
        }
        if (tipoDestino != 0) {
            actualizarTextoBoton(tipoDestino, destino);
            seleccionarPestana(BotonOrigenDestino.buscarPorId(tipoDestino), 1);
        }

    }

    /**
     * Guarda los datos en el intent para mantener la selección al cambiar de activity
     * @param tipoBoton origen, destino o ninguno
     * @param seleccion valores para el trayecto
     */
    private void guardarSeleccion(BotonOrigenDestino tipoBoton, Estacion2 seleccion) {
            // Each enum constant is either an origin or a destination button, so exactly one
            // branch writes. The button id and the station go under the keys for that side.
            if (seleccion != null) {
                if (tipoBoton.esOrigen()) {
                    metroActivity.getIntent().putExtra(claveTipoOrigen, tipoBoton.idBoton);
                    metroActivity.getIntent().putExtra(claveOrigen, seleccion);
                }

                if (tipoBoton.esDestino()) {
                    metroActivity.getIntent().putExtra(claveTipoDestino, tipoBoton.idBoton);
                    metroActivity.getIntent().putExtra(claveDestino, seleccion);
                }
            }
    }

    /**
     * Lee los datos de selección pasados a través del intent
     */
    private void leerSeleccionIntent() {
        if (this.metroActivity.getIntent().getExtras() != null) {
            // The selection and the button type are removed after reading, so each returned
            // selection is applied only once, even if it was null.
            if (this.metroActivity.getIntent().getExtras().containsKey(claveSeleccion)) {
                Estacion2 seleccion = (Estacion2) this.metroActivity.getIntent().getExtras().getSerializable(claveSeleccion);
                if (seleccion == null) {
                    Toast.makeText(this.metroActivity, this.metroActivity.getResources().getString(R.string.error_al_seleccionar_origen_destino), Toast.LENGTH_LONG).show();
                } else {
                    BotonOrigenDestino tipoBoton = obtenerTipoBotonIntent();

                    if (tipoBoton != null) {
                        guardarSeleccion(tipoBoton, seleccion);
                    }
                }
                this.metroActivity.getIntent().removeExtra(claveSeleccion);
                this.metroActivity.getIntent().removeExtra(claveTipoBoton);
            }
        }
    }

    /**
     * Selecciona la pestaña de calle o de estación según el tipo de botón
     * @param tipo tipo de boton
     * @param posicionBoton posición de la pestaña (0 origen, 1 destino)
     */
    private void seleccionarPestana(BotonOrigenDestino tipo, int posicionBoton) {
        if (tipo.esCalle()) {
            tabHosts[posicionBoton].setCurrentTab(1);
        }

        if (tipo.esEstacion()) {
            tabHosts[posicionBoton].setCurrentTab(0);
        }
    }

    /**
     * Configura el boton calcular
     * @param layout fragmento con la vista del calculo del trayecto
     */
    private void configurarBotonCalcular(View layout) {
        botonCalcular = (Button) layout.findViewById(R.id.calcularRuta);
        botonCalcular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calcularRuta();
            }
        });
    }

    
    /**
     * Configura el boton opciones
     * @param layout fragmento con el boton
     */
    private void configurarBotonOpcion(View layout) {
        botonCalcular = (Button) layout.findViewById(R.id.opciones);
        super.bindClickActionWithData(botonCalcular, R.string.opciones, false);
    }

    /**
     * Añade a cada botón su acción
     */
    private void configurarBotones() {
        // One button per enum constant, so botones[i] corresponds to values()[i].
        BotonOrigenDestino[] boBotonOrigenDestinos = BotonOrigenDestino.values();
        botones = new Button[boBotonOrigenDestinos.length];

        for (int i = 0; i < boBotonOrigenDestinos.length; i ++) {
            BotonOrigenDestino boBotonOrigenDestino = boBotonOrigenDestinos[i];
            botones[i] = bindButton(boBotonOrigenDestino.idBoton, boBotonOrigenDestino.textoId);
        }
    }

    /**
     * Comprobación de información recogida por el intent
     * Carga el estado de la selección guardado en el intent.
     */
    private void cargarEstadoIntent() {
        if (this.metroActivity.getIntent().getExtras() != null) {
            // getInt returns 0 when a key is absent, so 0 means that field has no selection.
            // restaurarSeleccion relies on this.
            tipoOrigen = this.metroActivity.getIntent().getExtras().getInt(claveTipoOrigen);
            tipoDestino = this.metroActivity.getIntent().getExtras().getInt(claveTipoDestino);

            origen = (Estacion2) this.metroActivity.getIntent().getExtras().getSerializable(claveOrigen);
            destino = (Estacion2) this.metroActivity.getIntent().getExtras().getSerializable(claveDestino);

            opciones = (OpcionesRuta) metroActivity.getIntent().getExtras().getSerializable(claveTrayecto);
            if (opciones == null) {
                opciones = new OpcionesRuta();
            } else {
                // The options extra is consumed once. A later call finds it missing and starts
                // from a new OpcionesRuta.
                metroActivity.getIntent().removeExtra(claveTrayecto);
            }
        }
    }

    
    /**
     * Obtiene el tipo del boton
     * @return Boton Origen o boton Destino
     */
    private BotonOrigenDestino obtenerTipoBotonIntent() {
        // Returns null when claveTipoBoton is missing, because getInt gives 0 and no button has id
        // 0 in the enum lookup.
        return BotonOrigenDestino.buscarPorId(metroActivity.getIntent().getExtras().getInt(claveTipoBoton));
    }

    /**
     * Recoge la vista del transporte seleccionado
     * @param layout Vista del fragmento
     * @param vista Vista obtenida del enum VistaTrasporte
     * @return Switch seleccionado
     */
    private SwitchCompat buscarSwitch(View layout, VistaTransporte vista) {
        return (SwitchCompat) layout.findViewById(vista.idSwitch);
    }


    /**
     * Selecciona la pestaña inicial de origen y de destino
     */
    private void seleccionarPestanasPorTag() {
        // Tags are looked up by the same strings used as tab labels. The origin starts on
        // stations, the destination on streets.
        this.tabHosts[0].setCurrentTabByTag(this.getResourceString(R.string.estaciones));
        this.tabHosts[1].setCurrentTabByTag(this.getResourceString(R.string.calles));
    }

    /**
     * Define la acción de hacer clic en un botón de origen o destino.
     * Gestiona el enlazado de vistas, las acciones a ejecutar y los datos de entrada y salida
     * @param boton button que se ha pulsado
     * @param accion acción a ejecutar (0 para buscar la ubicación actual)
     */

    @Override
    protected void bindClickAction(Button boton, final int accion) {
        if (boton != null) {
            boton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The pressed button's id is kept in the intent so the returned location can
                    // be stored as origin or destination. The enum gives textoId 0 to the
                    // current-position and nearest-station buttons. That accion starts a location
                    // search instead of opening another fragment.
                    BotonOrigenDestino tipo = BotonOrigenDestino.desdeBoton(boton);
                    if (claveTipoBoton != null && claveTipoBoton.length() > 0) {
                        metroActivity.getIntent().putExtra(claveTipoBoton, tipo.idBoton);
                    }
                    if (accion != 0) {
                        // Only the origin map button tells the map fragment it is choosing the
                        // origin. Every other action gets null.
                        if (v.getId() == R.id.origen_map_search_button) {
                            listener.onIndexedItem(accion, "origen");
                        } else {
                            listener.onIndexedItem(accion, null);
                        }
                    } else {
                        if (gestorMapa != null) {
                            gestorMapa.startLocationSearch();
                        }
                    }
                }
            });
        }
    }

    /**
     * Etiqueta del fragmento para las estadísticas
     * @return etiqueta del fragmento
     */
    @Override
    public String getTagEstadistica() {
        // Fixed tag under which this screen is reported to statistics. Changing it splits the
        // reported data.
        return "Trayectos_Seleccion_Origen_Destino";
    }

    /**
     * Resultado del cálculo de ruta con conexión.
     * Si hay recorrido se muestra; si no, se informa del error o se
     * intenta el cálculo sin conexión.
     *
     * @param multimodalUserRoute ruta multimmodal con el detalle del trayecto
     * @param connectionResult resultado de la conexión     */
    @Override
    public void onTrayectoStepResult(RutaMultimodal multimodalUserRoute, ConnectionUtils.ResultadoIntentoConexion connectionResult) {
        if (multimodalUserRoute != null && multimodalUserRoute.getRecorrido() != null) {
            multimodalUserRoute.setOpciones(opciones);
            listener.onIndexedItem(R.string.calculo_trayecto, multimodalUserRoute);
        } else {
            // A missing route falls back to the offline calculation, except when the server
            // reported RUTA_NO_ENCONTRADA with metro-only options. In that case the offline path
            // cannot do better, so the error is reported instead. connectionResult must be
            // non-null whenever no route came back.
            if (connectionResult.equals(ConnectionUtils.ResultadoIntentoConexion.RUTA_NO_ENCONTRADA) && opciones.esOpcionSoloMetro()) {
                // Ruta no encontrada con la opción de solo metro
                manejador.sendMessage(manejador.obtainMessage(ERROR_CALCULO_RUTA.ordinal(),
                        R.string.calculo_ruta,
                        R.string.error_calculo_ruta_metro));
            } else {
                // En otro caso se intenta el cálculo sin conexión
                iniciarCalculoRutaSinConexion();
            }
        }
    }

    /**
     * Si se obtiene una ubicación:
     * 1.- Buscamos al ultimo botón seleccionado.
     * 2.- En función del botón seleccionado obtenemos la
     * estación mas cercana o directamente la posicion actual.
     *
     * @param lastFoundStation ubicación obtenida
     */
    @Override
    public void onStationListLoaded(Estacion2 lastFoundStation) {
        // For the nearest-station buttons, the found location is replaced by the closest station
        // of the current trip; with an incomplete network, null. For current-position buttons, a location
        // without a description becomes null. Other buttons pass the location through unchanged. A
        // null stored under claveSeleccion later makes leerSeleccionIntent show its error toast.
        if (metroActivity.getIntent().getExtras() != null) {
            if (lastFoundStation != null) {
                BotonOrigenDestino tipo = obtenerTipoBotonIntent();
                if (tipo != null) {
                    Estacion2 toReturn = lastFoundStation;
                    if (tipo.esMasCercana()) {
                        MetroApplication application = (MetroApplication) metroActivity.getApplication();

                        if (!application.isUserLoggedIn()) {
                            // Estación más cercana a la ubicación obtenida
                            Estacion2 estacion = gestorMapa.findNearestStation(lastFoundStation, application.getCurrentTrip().getEstaciones());
                            toReturn = estacion;
                        } else {
                            toReturn = null;
                        }
                    } else if (tipo.esPosicionActual()) {
                        // Sin descripción no se devuelve la posición actual
                        toReturn = lastFoundStation.getDescripcion() == null || "".equals(lastFoundStation.getDescripcion()) ? null : toReturn;
                    }

                    metroActivity.getIntent().putExtra(claveSeleccion, toReturn);
                    listener.onIndexedItem(R.string.multimodal_search_title, null);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The instance is retained across configuration changes, so origen, destino, opciones and
        // the running tasks survive activity recreation.
        this.setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_multimodal_tabbed, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelar las tareas y liberar la referencia al activity
        this.cancelarTareas();
        // Clears the handler's activity so later messages find null and are dropped.
        this.manejador.setActividad(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausar el manejador y cancelar las tareas
        this.manejador.pausar();
        this.cancelarTareas();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Actualizar referencia al activity
        this.manejador.setActividad(this.metroActivity);
        // Reanudar el manejador
        this.manejador.reanudar();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Guarantees the intent has extras. The later getExtras() null checks and reads then
        // always find a bundle.
        if (metroActivity.getIntent().getExtras() == null) {
            metroActivity.getIntent().putExtras(new Bundle());
        }

        // Crea una instancia de LocationFinder
        gestorMapa = new LocationFinder(this.metroActivity, this);

        configurarToolbar(view);
        // The keys must be loaded before the intent is read below and before any button click
        // stores claveTipoBoton.
        cargarCadenas();
        // Pestañas de estación y calle, y botones
        configurarPestanas();
        configurarBotones();

        // Información recogida por el intent
        if (metroActivity.getIntent().getExtras() != null) {
            // Lee la selección devuelta
            leerSeleccionIntent();

            cargarEstadoIntent();

            restaurarSeleccion();
        }

        // Runs after cargarEstadoIntent, which sets opciones non-null here because extras always
        // exist at this point.
        VistaTransporte[] vistas = VistaTransporte.values();
        for (VistaTransporte vista : vistas) {
            configurarModoTransporte(view, vista);
        }

        configurarBotonCalcular(view);
        configurarBotonOpcion(view);

        // Aplicar el margen inferior según los insets del sistema
        ViewCompat.setOnApplyWindowInsetsListener(view.findViewById(R.id.nested), (v, insets) -> SeleccionOrigenDestinoFragment.aplicarMargenInferior(v, insets));
    }

    @Override
    public void onStationListEmpty() {
        // Posted to the UI thread, so this callback can be invoked from any thread.
        metroActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LocationFinder.showLocationMessage(SeleccionOrigenDestinoFragment.this.metroActivity);
            }
        });
    }

    public void cancelarTareas() {
        if (gestorMapa != null) {
            // Every reference is null-checked, so this can run before anything started and can run
            // repeatedly, as onPause and onDestroy both call it.
            gestorMapa.stopLocationUpdates(true);
        }

        if (tareaRutaCalle != null) {
            tareaRutaCalle.cancel(true);
        }

        if (tareaRutaEstacion != null) {
            tareaRutaEstacion.cancel(true);
        }
    }

    /**
     * Resultado del cálculo de ruta sin conexión.
     * Construye el itinerario y, si tiene recorrido, lo muestra;
     * en caso contrario se informa del error.
     *
     * @param trayecto respuesta de la task
     * @param connectionResult resultado de la conexion
     */
    @Override
    public void onTrayectoResult(Trayecto trayecto, ConnectionUtils.ResultadoIntentoConexion connectionResult) {
        if (trayecto != null) {
            RutaMultimodal multimodalUserRoute = RouteBuilder.construirItinerario(metroActivity, trayecto);
            if (multimodalUserRoute != null) {
                multimodalUserRoute.setOpciones(opciones);
                // A route needs more than one element in its recorrido. With exactly one element,
                // the calle error is shown instead of the route.
                if (multimodalUserRoute.getRecorrido() != null && multimodalUserRoute.getRecorrido().size() > 1) {
                    // Se asignan el origen y el destino seleccionados
                    multimodalUserRoute.setOrigen(origen);
                    multimodalUserRoute.setDestino(destino);
                    // A successful offline result still sends an ERROR_CALCULO_RUTA message, used
                    // here to show a notice dialog with aviso_calculo_ruta just before the route
                    // fragment is shown.
                    manejador.sendMessage(manejador.obtainMessage(ERROR_CALCULO_RUTA.ordinal(),
                            R.string.calculo_ruta,
                            R.string.aviso_calculo_ruta));
                    listener.onIndexedItem(R.string.calculo_trayecto, multimodalUserRoute);
                } else {
                    // Sin recorrido válido
                    manejador.sendMessage(manejador.obtainMessage(ERROR_CALCULO_RUTA.ordinal(),
                            R.string.calculo_ruta,
                            R.string.error_calculo_ruta_calle));
                }
            }
        }
    }

    /**
     * Vistas de selección de cada modo de transporte
     *
     */
    public enum VistaTransporte {

        VISTA_METRO(OpcionesRuta.ModoTransporte.METRO, R.id.metro, R.id.metroText),
        VISTA_EMT(OpcionesRuta.ModoTransporte.EMT, R.id.emt, R.id.emtText),
        VISTA_CERCANIAS(OpcionesRuta.ModoTransporte.CERCANIAS, R.id.cercanias, R.id.cercaniasText);

        OpcionesRuta.ModoTransporte modo;
        int idSwitch;
        int idBoton;

        // Modo-idSwitch-idBoton
        VistaTransporte(OpcionesRuta.ModoTransporte modoTransporte, int idSwitchVista, int idBotonVista) {
            modo = modoTransporte;
            idSwitch = idSwitchVista;
            idBoton = idBotonVista;
        }
    }

    /**
     * Clase para el uso de cada opcion de los botones origen y destino
     */
    public enum BotonOrigenDestino {

        // idBoton - textoId
        // Origen
        BOTON_ORIGEN_CALLE_POSICION_ACTUAL(R.id.origen_calle_position_button, 0),
        BOTON_ORIGEN_CALLE_MAPA(R.id.origen_map_search_button, R.string.busqueda_map),
        BOTON_ORIGEN_ESTACION_MAS_CERCANA(R.id.origen_mas_cercana_button, 0),
        BOTON_ORIGEN_ESTACION_SELECCION(R.id.origen_estacion_button, R.string.elegir_estacion),
        // Destino
        BOTON_DESTINO_CALLE_POSICION_ACTUAL(R.id.destino_calle_position_button, 0),
        BOTON_DESTINO_CALLE_MAPA(R.id.destino_map_search_button, R.string.busqueda_map),
        BOTON_DESTINO_ESTACION_MAS_CERCANA(R.id.destino_mas_cercana_button, 0),
        BOTON_DESTINO_ESTACION_SELECCION(R.id.destino_estacion_button, R.string.elegir_estacion);

        public final int idBoton;
        public final int textoId;


        /**
         * Constructor
         * @param id Identificador cada boton de origen y destino
         * @param cadenaId Identificador del texto de cada boton de origen destino
         */
        BotonOrigenDestino(int id, int cadenaId) {
            idBoton = id;
            textoId = cadenaId;
        }

        /**
         * Busca el botón de origen o destino por su identificador
         * @param identificador identificador del botón
         * @return botón encontrado o null
         */
        public static BotonOrigenDestino buscarPorId(int identificador) {

            // For comprueba todos los valores posibles del enum
            for (BotonOrigenDestino boBotonOrigenDestino : values()) {
                // Si el idBoton coincide con el identificador se devuelve
                if (boBotonOrigenDestino.idBoton == identificador) {
                        return boBotonOrigenDestino;
                }
            }
            return null;
        }

        /**
         * Identificamos el botón pasado
         * @param boton botón que queremos identificar
         * @return Botón identificado o null
         */
        public static BotonOrigenDestino desdeBoton(Button boton) {
            // A null button or a button id outside the enum gives null.
            if (boton != null) {
                return BotonOrigenDestino.buscarPorId(boton.getId());
            }

            return null;
        }

        /**
         * Comprueba si dos elementos se han seleccionado
         * @param buscado  elemento a verificar
         * @return checkButton
         */
        public boolean coincide(BotonOrigenDestino buscado) {
            boolean checkButton = false;

            // Compares both the id and the text, so a match means the same constant. A null
            // argument gives false.
            if ( buscado != null &&
                    buscado.textoId == textoId &&
                    buscado.idBoton == idBoton) {
                checkButton = true;
            }

            return checkButton;
        }

        /**
         * Comprueba si las acciones corresponden a una ubicación recogida por mapa o GPS
         * @return isCalle Si la opcion es de tipo calle ---> true
         */
        public boolean esCalle() {

            // Every constant is exactly one of calle or estacion, and exactly one of origen or
            // destino.
            boolean isCalle = coincide(BOTON_DESTINO_CALLE_MAPA) ||
                    coincide(BOTON_DESTINO_CALLE_POSICION_ACTUAL) ||
                    coincide(BOTON_ORIGEN_CALLE_MAPA) ||
                    coincide(BOTON_ORIGEN_CALLE_POSICION_ACTUAL);

            return isCalle;
        }


        /**
         * Comprueba si las acciones corresponden a un destino
         * @return isDestino Si la opción es de tipo destino ---> true
         */
        public boolean esDestino() {

            boolean isDestino = coincide(BOTON_DESTINO_CALLE_MAPA) ||
                    coincide(BOTON_DESTINO_CALLE_POSICION_ACTUAL) ||
                    coincide(BOTON_DESTINO_ESTACION_MAS_CERCANA) ||
                    coincide(BOTON_DESTINO_ESTACION_SELECCION);

            return isDestino;
        }

        /**
         * Comprueba si las acciones corresponden a un boton estacion
         * @return isEstacion Si la opción es de tipo Estación ->> true
         */
        public boolean esEstacion() {

            boolean isEstacion = coincide(BOTON_DESTINO_ESTACION_MAS_CERCANA) ||
                    coincide(BOTON_DESTINO_ESTACION_SELECCION) ||
                    coincide(BOTON_ORIGEN_ESTACION_MAS_CERCANA) ||
                    coincide(BOTON_ORIGEN_ESTACION_SELECCION);

            return isEstacion;
        }

        /**
         * Devuelve si se ha pulsado un boton de origen
         * @return isOrigen Si el origen esta definido ->> true
         */
        public boolean esOrigen() {

            boolean isOrigen = coincide(BOTON_ORIGEN_CALLE_MAPA) ||
                    coincide(BOTON_ORIGEN_CALLE_POSICION_ACTUAL) ||
                    coincide(BOTON_ORIGEN_ESTACION_MAS_CERCANA) ||
                    coincide(BOTON_ORIGEN_ESTACION_SELECCION);

            return isOrigen;
        }


        /**
         * Devuelve si se ha pulsado un botón de estación más cercana
         * @return isMasCercana Si se ha pulsado una estación mas cercana ->>true
         */
        public boolean esMasCercana() {

            boolean isMasCercana = coincide(BOTON_DESTINO_ESTACION_MAS_CERCANA) ||
                    coincide(BOTON_ORIGEN_ESTACION_MAS_CERCANA);

            return isMasCercana;
        }

        /**
         * Devuelve si se ha pulsado la posicion actual
         * @return isPosicionActual Si se ha pulsado la posicion actual ->> true
         */
        public boolean esPosicionActual() {

            boolean isPosicionActual = coincide(BOTON_DESTINO_CALLE_POSICION_ACTUAL) ||
                    coincide(BOTON_ORIGEN_CALLE_POSICION_ACTUAL);

            return isPosicionActual;
        }
    }

}
