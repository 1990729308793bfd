/*
 * Reads a count from the shared AppDataManager on a background thread and, back on the UI thread,
 * stores it as an integer preference only when it is positive.
 */
package app.nearby;

import app.download.AppDataManager;
import app.prefs.Preferences;

import android.os.AsyncTask;

import es.eltara.metroandroid.EltaRaActivity;

public class NearbyRadiusTask extends AsyncTask {

    private EltaRaActivity activity;

    private AppDataManager dataSource;

    public NearbyRadiusTask(EltaRaActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs on the background thread via doInBackground; the manager is fetched from the activity,
     * not reused across runs.
     */
    protected Integer loadRadius(Void... params) {
        dataSource = AppDataManager.getInstance(activity);

        return dataSource.getCount();
    }

    protected void saveRadius(Integer result) {
        // A null, zero or negative count leaves the stored preference unchanged: 0 writes nothing,
        // 5 stores 5.
        if (result != null && result > 0) {
            Preferences.putInt(activity, "distancia_maxima_estaciones_cercanas", result);
        }
    }

    protected Object doInBackground(Object[] objs) {
        return loadRadius((Void[]) objs);
    }

    protected void onPostExecute(Object result) {
        saveRadius((Integer) result);
    }

}
