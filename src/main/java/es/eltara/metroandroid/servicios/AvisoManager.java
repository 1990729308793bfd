package es.eltara.metroandroid.servicios;

import android.content.Context;

import app.avisos.AvisoDatabase;
import app.avisos.SqliteAvisoStore;
import app.callbacks.AvisoCallback;
import app.callbacks.ConnectionResultCallback;
import app.callbacks.RoutesCallback;
import app.callbacks.ToggleCallback;
import app.media.TaskRunner;
import app.prefs.Preferences;
import sync.avisos.AvisoSendTask;

import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.avisos.Aviso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Repositorio de los avisos del usuario. Los guarda y los lee con SqliteAvisoStore (tabla avisos
 * de AvisoDatabase) y conserva en memoria la última lista leída, que entrega también al
 * RoutesCallback dado en init. Los avisos pendientes de envío se mandan con AvisoSendTask, y su
 * resultado va al contexto de init cuando este atiende ConnectionResultCallback.
 */
public class AvisoManager implements AvisoCallback {

    /**
     * Síntomas que el usuario elige para un aviso. El código se guarda en la tabla y se envía al
     * servidor; idTexto es el texto que muestra la lista de síntomas (R.array.aviso_sintomas).
     */
    public enum IncidentType {
        NO_FUNCIONA("1", 1, R.string.sintoma_no_funciona),
        FUNCIONA_MAL("2", 2, R.string.sintoma_funciona_mal),
        SUCIEDAD("3", 3, R.string.sintoma_suciedad),
        DESPERFECTO("4", 4, R.string.sintoma_desperfecto),
        PINTADAS("5", 5, R.string.sintoma_pintadas),
        OTRO("6", 6, R.string.sintoma_otro);

        public final String codigo;
        public final int id;
        public final int idTexto;

        IncidentType(String codigo, int id, int idTexto) {
            this.codigo = codigo;
            this.id = id;
            this.idTexto = idTexto;
        }

        public static IncidentType fromCode(int code) {
            for (IncidentType type : values()) {
                if (type.codigo.equals(String.valueOf(code))) {
                    return type;
                }
            }
            return null;
        }

        public static IncidentType fromResId(int resId) {
            for (IncidentType type : values()) {
                if (type.idTexto == resId) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * Elementos afectados por un aviso. idTexto es el texto de las listas de elementos; nombre es
     * el texto que se guarda en la tabla (hoy el mismo recurso).
     */
    public enum ElementType {
        ESCALERA_MECANICA(1, R.string.elemento_escalera_mecanica),
        ASCENSOR(2, R.string.elemento_ascensor),
        MAQUINA_BILLETES(3, R.string.elemento_maquina_billetes),
        TORNOS(4, R.string.elemento_tornos),
        TELEINDICADOR(5, R.string.elemento_teleindicador),
        CARTEL_INFORMACION(6, R.string.elemento_cartel_informacion),
        ILUMINACION(7, R.string.elemento_iluminacion),
        BANCO(8, R.string.elemento_banco),
        PAPELERA(9, R.string.elemento_papelera),
        PUERTA(10, R.string.elemento_puerta),
        ASIENTO(11, R.string.elemento_asiento),
        CLIMATIZACION(12, R.string.elemento_climatizacion),
        MEGAFONIA(13, R.string.elemento_megafonia);

        public final int id;
        public final int idTexto;
        public final int nombre;

        ElementType(int id, int idTexto) {
            this.id = id;
            this.idTexto = idTexto;
            this.nombre = idTexto;
        }

        public static ElementType fromLabel(Context context, String label) {
            for (ElementType type : values()) {
                if (context.getString(type.nombre).equals(label)) {
                    return type;
                }
            }
            return null;
        }
    }

    private static AvisoManager instance;

    /**
     * Última lista leída del almacén; null hasta la primera lectura o tras clearCache.
     */
    private static List<Aviso> avisos;

    private Context context;
    private SqliteAvisoStore store;
    private RoutesCallback routesCallback;

    private AvisoManager(Context context, ToggleCallback toggleCallback, RoutesCallback routesCallback) {
        this.context = context;
        this.routesCallback = routesCallback;
        this.store = new SqliteAvisoStore(context, AvisoDatabase.getInstance(context, toggleCallback), this);
    }

    /**
     * Crea el repositorio (sustituye al anterior) y empieza a leer los avisos guardados.
     */
    public static AvisoManager init(Context context, ToggleCallback toggleCallback, RoutesCallback routesCallback) {
        instance = new AvisoManager(context, toggleCallback, routesCallback);
        instance.reload();
        return instance;
    }

    public static AvisoManager getInstance(Context context) {
        if (instance == null) {
            init(context, null, null);
        }
        return instance;
    }

    public static List<Aviso> getAvisos() {
        return avisos;
    }

    /**
     * Reenvía los avisos que quedaron pendientes de envío, una vez comprobado en el almacén que
     * los hay.
     */
    public static void startLoading() {
        if (instance != null) {
            instance.store.hasPendientes();
        }
    }

    /**
     * True cuando alguna clave del resultado de un envío es 0, es decir, algún aviso no llegó al
     * servidor.
     */
    public static boolean containsZeroId(HashMap resultMap) {
        return resultMap != null && resultMap.containsKey(0L);
    }

    /**
     * Usuario de pruebas: ve en pantalla los datos que la aplicación envía y no registra su clave
     * de notificaciones. Lo marca la preferencia "usuario_web".
     */
    public static boolean isWebUser(Context context) {
        return Preferences.getBoolean(context, "usuario_web", false);
    }

    /**
     * El número de un aviso tal como llega en una notificación: los de trenes llevan delante una
     * "t" ("t123" da 123).
     */
    public static long parseId(String id) {
        return Long.parseLong(id.startsWith("t") ? id.substring(1) : id);
    }

    public static ElementType findElementType(Context context, String text) {
        for (ElementType type : ElementType.values()) {
            if (context.getString(type.idTexto).equals(text)) {
                return type;
            }
        }
        return null;
    }

    public static IncidentType findIncidentType(Context context, String text) {
        for (IncidentType type : IncidentType.values()) {
            if (context.getString(type.idTexto).equals(text)) {
                return type;
            }
        }
        return null;
    }

    /**
     * Prefijo con el que se muestra el número de un aviso: "t" para los de trenes, como llegan en
     * las notificaciones; ninguno para los demás.
     */
    public static String tipoToCode(Aviso.TipoAviso tipo) {
        return tipo == Aviso.TipoAviso.TRENES ? "t" : "";
    }

    public static void notifyAvisos(Context context, ConnectionResultCallback callback, List avisos, boolean notify) {
        TaskRunner.execute(new AvisoSendTask(context, avisos, callback, notify));
    }

    public void reload() {
        store.loadAvisos();
    }

    public boolean isEmpty() {
        return avisos == null || avisos.isEmpty();
    }

    public void clearCache() {
        avisos = null;
    }

    public List<Aviso> listAvisos() {
        return avisos;
    }

    /**
     * Los avisos que se muestran en la lista: todos salvo los pendientes de envío.
     */
    public List<Aviso> getVisibleAvisos() {
        List<Aviso> visibles = new ArrayList<>();
        if (avisos != null) {
            for (Aviso aviso : avisos) {
                if (aviso.getEstado() != Aviso.EstadoAviso.PENDIENTE) {
                    visibles.add(aviso);
                }
            }
        }
        return visibles;
    }

    public boolean containsAviso(Aviso aviso) {
        return avisos != null && avisos.contains(aviso);
    }

    public void saveAviso(Aviso aviso) {
        store.saveAviso(aviso);
    }

    public void updateAviso(Aviso aviso, long idApp, Aviso.EstadoAviso estado) {
        store.updateAviso(aviso, idApp, estado);
    }

    /**
     * El tipo del aviso con ese número: de trenes si el número llegó con "t"; si no, el del aviso
     * guardado con ese número (null si no hay ninguno).
     */
    public Aviso.TipoAviso findTipoById(String strId, long id) {
        if (strId.startsWith("t")) {
            return Aviso.TipoAviso.TRENES;
        }
        if (avisos != null) {
            for (Aviso aviso : avisos) {
                if (aviso.getId() == id && aviso.getTipoAviso() != Aviso.TipoAviso.TRENES) {
                    return aviso.getTipoAviso();
                }
            }
        }
        return null;
    }

    /**
     * El aviso guardado de ese tipo con el número que dio el servidor, o null.
     */
    public Aviso findAviso(String id, Aviso.TipoAviso tipo) {
        long numero = parseId(id);
        if (avisos != null) {
            for (Aviso aviso : avisos) {
                if (aviso.getId() == numero && aviso.getTipoAviso() == tipo) {
                    return aviso;
                }
            }
        }
        return null;
    }

    /**
     * Guarda los nuevos estados (aviso → estado) que dio el servidor.
     */
    public void saveAll(HashMap estados) {
        store.updateEstados(estados);
    }

    public void updateEstadoById(long id, Aviso.TipoAviso tipo, Aviso.EstadoAviso estado) {
        store.updateEstado(id, tipo, estado);
    }

    private List<Aviso> getPendientes() {
        List<Aviso> pendientes = new ArrayList<>();
        if (avisos != null) {
            for (Aviso aviso : avisos) {
                if (aviso.getEstado() == Aviso.EstadoAviso.PENDIENTE) {
                    pendientes.add(aviso);
                }
            }
        }
        return pendientes;
    }

    @Override
    public void onAvisosLoaded(List list) {
        avisos = list;
        if (routesCallback != null) {
            routesCallback.onRoutesLoaded(list);
        }
    }

    @Override
    public void onAvisoStatus(boolean hasAvisos) {
        List<Aviso> pendientes = getPendientes();
        if (hasAvisos && !pendientes.isEmpty()) {
            ConnectionResultCallback callback = context instanceof ConnectionResultCallback
                    ? (ConnectionResultCallback) context : null;
            notifyAvisos(context, callback, pendientes, false);
        }
    }

    @Override
    public void onAvisoSaved(Aviso aviso) {
        // A saved aviso is read back with its store id, so the list matches the table.
        if (aviso != null) {
            reload();
        }
    }

    @Override
    public void onAvisoReminderSet(Aviso aviso, long reminderTime, Aviso.EstadoAviso state) {
        if (aviso != null) {
            reload();
        }
    }

    @Override
    public void onAvisosMapLoaded(HashMap avisosMap) {
        reload();
    }

    @Override
    public void onAvisoFiltered(long time, Aviso.TipoAviso tipoAviso, Aviso.EstadoAviso estadoAviso) {
        reload();
    }
}
