/*
 * A lazily created single instance holds an AvisoDatabase from the application's session manager
 * and a SQLite-backed UbicacionStore built over it. sincronizar starts an AvisosSyncTask only when
 * TaskRunner reports the previous one idle. cargarAvisos loads locations from the same store on a
 * background task behind a progress dialog and hands them to a callback. The static helpers filter
 * locations by type and sort them with UbicacionComparator.
 */
package es.eltara.metroandroid.servicios;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.avisos.AvisoDatabase;
import app.avisos.UbicacionStore;
import app.avisos.SqliteUbicacionStore;
import app.callbacks.LoadedCallback;
import app.callbacks.RoutesCallback;
import app.callbacks.ToggleCallback;
import app.prefs.Preferences;
import sync.avisos.AvisosSyncTask;
import app.media.TaskRunner;

import es.eltara.metroandroid.MetroApplication;
import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.red.estaciones.Ubicacion;
import es.eltara.metroandroid.modelo.red.estaciones.UbicacionComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SincronizacionManager {

    private static SincronizacionManager instance;
    /**
     * Holds the context passed to the first getInstance call; contexts passed to later calls are
     * ignored.
     */
    private static Context appContext;

    private AvisosSyncTask tarea;
    private AvisoDatabase repositorio;
    private UbicacionStore cargador;

    private SincronizacionManager(Context context, ToggleCallback callback) {
        appContext = context;
        repositorio = ((MetroApplication) context.getApplicationContext()).getSessionManager(callback);
        cargador = new SqliteUbicacionStore(context, repositorio);
    }

    public static SincronizacionManager getInstance(Context context, ToggleCallback toggleCallback, RoutesCallback routesCallback) {
        // Only the first call's context and toggle callback take effect.
        if (instance == null) instance = new SincronizacionManager(context, toggleCallback);

        return instance;
    }

    public static List<Ubicacion> filtrarUbicaciones(List<Ubicacion> ubicacions, Ubicacion.TipoUbicacion tipoUbicacion) {
        List filterList = null;

        // A null input gives null; otherwise the result is a new sorted list of the locations with
        // the given type.
        if (ubicacions != null) {
            filterList = new ArrayList();
            for (Ubicacion u : ubicacions) {
                if (u.getTipoUbicacion() == tipoUbicacion) {
                    filterList.add(u);
                }
            }
            filterList  = ordenarUbicaciones(filterList, tipoUbicacion);

            return filterList;
        }
        return null;
    }

    public static List<Ubicacion> ordenarUbicaciones(List<Ubicacion> ubicaciones, Ubicacion.TipoUbicacion tipoUbicacion) {
        List<Ubicacion> rst = new ArrayList<Ubicacion>();

        // Sorts a copy, so the caller's list keeps its order. A null input gives an empty list,
        // unlike filtrarUbicaciones.
        if(ubicaciones != null) {
            rst.addAll(ubicaciones);
            Collections.sort(rst, new UbicacionComparator());
        }

        return rst;
    }

    public void sincronizar() {
        // The idle check stops a second sync from starting while one is still running.
        if (TaskRunner.isIdle(tarea)) {
            tarea = new AvisosSyncTask(appContext, cargador);
            TaskRunner.execute(tarea);
        }
    }

    public boolean tieneFechaSincro() {
        // True once "fecha_sincro_avisos" holds a non-empty value.
        return !TextUtils.isEmpty(Preferences.getString(appContext, "fecha_sincro_avisos", null));
    }

    public void cargarAvisos(final Context context, final int favseguro, final LoadedCallback ubicacionCallback) {
        AsyncTask asyncTask = new AsyncTask() {
            protected ProgressDialog progreso;

            @Override
            protected List doInBackground(Object[] param) {
                return cargar((Void[]) param);
            }

            @Override
            protected void onPostExecute(Object o) {
                notificarResultado((List<Ubicacion>) o);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The progress dialog can be cancelled. Cancelling it calls cancel(true), and a
                // cancelled AsyncTask skips onPostExecute, so the callback is not called.
                progreso = ProgressDialog.show(context, null, context.getResources().getString(R.string.load_loading), true, true, new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        cancel(true);
                    }
                });
                progreso.setCanceledOnTouchOutside(false);
            }

            protected List<Ubicacion> cargar(Void... params) {
                // Raises the worker thread to maximum priority for the load; favseguro is passed
                // straight to the store.
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                return cargador.loadUbicaciones(favseguro);
            }

            protected void notificarResultado(List<Ubicacion> resultado) {
                // The callback runs before the progress dialog is dismissed.
                if (ubicacionCallback != null) ubicacionCallback.onLoaded(resultado);
                if (progreso != null && progreso.isShowing()) {
                    progreso.dismiss();
                }
            }
        };
        TaskRunner.execute(asyncTask);
    }

}
