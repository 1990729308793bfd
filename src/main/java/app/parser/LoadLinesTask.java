/*
 * Loads the bundled nuevo_lineas resource on a background thread, parses it with NetworkParser
 * into DatosRed, and on the main thread stores it in the application's current NetworkInfo2 before
 * notifying the listener. A parse failure is logged and an empty DatosRed is published instead, so
 * the listener still hears back. A cancelled task reaches no onPostExecute, so nothing is
 * published.
 */
package app.parser;

import android.os.AsyncTask;
import android.util.Log;

import app.callbacks.DoneCallback;
import org.json.JSONException;
import app.media.AttachmentUtils;
import app.network.NetworkInfo2;

import es.eltara.metroandroid.MetroApplication;
import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.red.lineas.DatosRed;

public class LoadLinesTask extends AsyncTask<Void, Void, DatosRed> {

    protected MetroApplication application;
    private DoneCallback listener;

    public LoadLinesTask(final MetroApplication application, final DoneCallback listener) {
        this.application = application;
        this.listener = listener;
    }

    protected DatosRed loadLines(Void... params) {

        // Starts as an empty DatosRed so that a cancellation check or a JSONException still leaves
        // a non-null result to publish.
        DatosRed lineas = new DatosRed();
        try {

            if (!isCancelled()) {
                final String data = AttachmentUtils.readRawResource(application.getApplicationContext(), R.raw.nuevo_lineas, "UTF-8");
                final NetworkParser networkParser = new NetworkParser(data);
                lineas = networkParser.parse();
            }

        } catch (JSONException e) {
            // Uses the package name as the log tag. Only JSONException is caught here.
            Log.e(application.getApplicationInfo().packageName, "Imposible parsear fichero nuevo_lineas.json:" + e.getMessage());
        }

        return lineas;
    }

    protected void publishLines(DatosRed lineas) {

        // Runs on the main thread through onPostExecute. The shared trip object is created on
        // demand, so this task and StationsTask fill in lines and stations on the same
        // NetworkInfo2 whichever finishes first.
        if (application.getCurrentTrip() == null) {
            application.setCurrentTrip(new NetworkInfo2());
        }

        NetworkInfo2 currentTrip = application.getCurrentTrip();
        currentTrip.setInfoLineas(lineas);

        if (listener != null) {
            listener.onDone();
        }
    }

    @Override
    protected DatosRed doInBackground(Void... voids) {
        return loadLines(voids);
    }

    @Override
    protected void onPostExecute(final DatosRed result) {
        publishLines(result);
    }
}
