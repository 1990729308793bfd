/*
 * Runs a route calculation off the UI thread and reports it to a TrayectoCallback. onPreExecute
 * shows a cancelable progress dialog on the activity. doInBackground delegates to loadRoute, which
 * calls RutaFinder.calcularRuta with the stored origin, destination and options. onPostExecute
 * passes the route and a connection result to the listener, then closes the dialog. Cancelling the
 * dialog cancels the task, and onDismiss does the same when this object is registered as a
 * dialog's dismiss listener.
 */
package app.incidents;

import app.callbacks.TrayectoCallback;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import es.eltara.metroandroid.EltaRaActivity;
import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.red.estaciones.Estacion2;
import es.eltara.metroandroid.modelo.trayectos.OpcionesRuta;
import es.eltara.metroandroid.modelo.trayectos.Trayecto;
import es.eltara.metroandroid.servicios.RutaFinder;
import es.eltara.metroandroid.utils.ConnectionUtils;

import java.util.ArrayList;

public class IncidentRouteTask extends AsyncTask implements DialogInterface.OnDismissListener {

    protected OpcionesRuta trip;
    protected ConnectionUtils.ResultadoIntentoConexion result;
    protected EltaRaActivity activity;
    protected TrayectoCallback listener;
    protected Estacion2 origin;
    protected Estacion2 destination;
    protected ProgressDialog progressDialog;

    public IncidentRouteTask(EltaRaActivity activity, TrayectoCallback listener, OpcionesRuta trip, Estacion2 origin, Estacion2 destination) {
        this.activity = activity;
        this.listener = listener;
        this.trip = trip;
        // The result starts as NO_INTERNET and no method here assigns another value, so the
        // listener receives NO_INTERNET unless a subclass changes it.
        this.result = ConnectionUtils.ResultadoIntentoConexion.NO_INTERNET;
        this.origin = origin;
        this.destination = destination;
    }

    protected Trayecto loadRoute(Void... voids) {
        new ArrayList<>();
        new ArrayList<>();
        return RutaFinder.calcularRuta(activity, origin, destination, trip);
    }

    protected void onRouteLoaded(Trayecto route) {
        // Only a null result, which only a subclass could produce, is turned into ERROR_GENERAL.
        if (result == null) {
            result = ConnectionUtils.ResultadoIntentoConexion.ERROR_GENERAL;
        }
        // The listener is notified before the dialog is dismissed, and the route is passed on as
        // is, null included.
        listener.onTrayectoResult(route, result);
        // The dialog is dismissed only while it is still showing, since the user may already have
        // cancelled it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected Object doInBackground(Object[] voids) {
        return loadRoute((Void[]) voids);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        IncidentRouteTask.this.cancel(true);
    }

    @Override
    protected void onPostExecute(Object result) {
        onRouteLoaded((Trayecto) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = ProgressDialog.show(activity, null, activity.getResources().getString(R.string.cargando_planner_rapido), true, true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        IncidentRouteTask.this.cancel(true);
                    }
                });
        // The back key still cancels the dialog because cancelable is true, but taps outside it do
        // not.
        progressDialog.setCanceledOnTouchOutside(false);
    }
}
