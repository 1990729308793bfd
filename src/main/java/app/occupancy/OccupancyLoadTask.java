/*
 * Loads the occupancy configuration from the shared AppDataManager on a background thread and
 * hands it to the OccupancyCallback on the UI thread. The callback is given at construction and is
 * called at most once per run, only when the loaded AforoConfig is not null.
 */
package app.occupancy;

import app.download.AppDataManager;

import android.os.AsyncTask;

import es.eltara.metroandroid.EltaRaActivity;
import es.eltara.metroandroid.modelo.aforo.AforoConfig;

public class OccupancyLoadTask extends AsyncTask {

    private EltaRaActivity activity;

    private OccupancyCallback callback;

    public OccupancyLoadTask(EltaRaActivity activity, OccupancyCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    protected AforoConfig loadOccupancy(Void... params) {
        // Obtenemos la información del aforo
        AppDataManager dataBase = AppDataManager.getInstance(activity);

        return dataBase.getOccupancyData();
    }

    /**
     * A null config is dropped without any call, so the callback never sees null and gets no
     * signal that loading produced nothing.
     */
    protected void deliverResult(AforoConfig result) {
        if (result != null) {
            callback.onOccupancyLoaded(result);
        }
    }

    protected Object doInBackground(Object[] objs) {
        return loadOccupancy((Void[]) objs);
    }

    protected void onPostExecute(Object result) {
        deliverResult((AforoConfig) result);
    }

    /**
     * Implemented by the caller; it is invoked from onPostExecute, so it runs on the UI thread.
     */
    public interface OccupancyCallback {
        void onOccupancyLoaded(AforoConfig result);
    }

}
