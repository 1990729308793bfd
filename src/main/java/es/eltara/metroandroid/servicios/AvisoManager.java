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
