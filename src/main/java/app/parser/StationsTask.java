/*
 * Loads the station network on a background thread. It reads the raw network resource, builds
 * RedEstaciones with NetworkBuilder, and attaches a service table parsed from network_services by
 * ServiceParser. On the main thread it then stores the result in the application's current
 * NetworkInfo2 and calls the listener. An optional progress dialog is shown in onPreExecute, and
 * cancelling it cancels the task.
 */
package app.parser;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import app.callbacks.ActionCallback;
import org.json.JSONException;
import app.media.AttachmentUtils;
import app.network.NetworkInfo2;

import es.eltara.metroandroid.MetroApplication;
import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.red.estaciones.RedEstaciones;

import java.util.HashMap;

public class StationsTask extends AsyncTask<Void, Void, RedEstaciones> implements DialogInterface.OnDismissListener {

    protected Context context;
    protected boolean showProgress;
    protected ProgressDialog progressDialog;
    protected ActionCallback listener;

    public StationsTask(Context context, ActionCallback listener, boolean showProgress) {

        this.context = context;
        this.listener = listener;
        this.showProgress = showProgress;

    }


    protected RedEstaciones loadStations(Void... params) {

        // Stays null when the task is cancelled before starting or either parse throws.
        // publishResult then skips storing it but still closes the dialog and calls the listener.
        RedEstaciones network = null;
        if (!isCancelled()) {

            try {
                String data = AttachmentUtils.readRawResource(context.getApplicationContext(), R.raw.network, "UTF-8");
                final NetworkBuilder networkBuilder = new NetworkBuilder();
                // The service table is parsed only after the network is built, and a JSONException
                // in either step discards the whole result.
                network = networkBuilder.buildNetwork(data);
                HashMap servicios = loadServiceTable();
                network.setTablaServicios(servicios);
            } catch (JSONException parseException) {
                parseException.printStackTrace();
            }
        }
        return network;
    }


    /**
     * Public and synchronous: it reads and parses a raw resource on whatever thread calls it.
     */
    public HashMap loadServiceTable() throws JSONException {
        HashMap tablaServicios = null;
        String data = AttachmentUtils.readRawResource(context.getApplicationContext(), R.raw.network_services, "UTF-8");
        ServiceParser servicioParser = new ServiceParser(context);
        tablaServicios = servicioParser.parseServices(data);
        return tablaServicios;
    }

    protected void publishResult(RedEstaciones result) {

        if (result != null) {
            // The cast requires the context's application context to be a MetroApplication.
            final MetroApplication application = (MetroApplication) context.getApplicationContext();
            if (application.getCurrentTrip() == null) {
                application.setCurrentTrip(new NetworkInfo2());
            }

            NetworkInfo2 currentTrip = application.getCurrentTrip();
            currentTrip.setInfoEstaciones(result);
        }

        // Dismisses only a dialog that was created and is still showing, because a hidden dialog
        // would otherwise be dismissed twice.
        if (showProgress && (progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // listener must be non-null, since it is called even when result is null. It is not
        // reached for a cancelled task, because AsyncTask then skips onPostExecute.
        listener.onAction();

    }

    @Override
    protected RedEstaciones doInBackground(Void... voids) {
        return loadStations(voids);
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // Dismissing a dialog that has this task as its dismiss listener cancels the task with
        // interruption.
        cancel(true);
    }

    @Override
    protected void onPostExecute(final RedEstaciones result) {
        publishResult(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (showProgress) {
            // The dialog is indeterminate and cancelable, so Back cancels the task. Touches
            // outside are excluded just below so that a stray tap does not abort loading.
            progressDialog = ProgressDialog.show(context, null,
                    context.getResources().getString(R.string.loading_stations), true, true, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            cancel(true);
                        }

                    });

            progressDialog.setCanceledOnTouchOutside(false);
        }
    }
}
