package app.version;

import app.download.AppDataManager;
import app.prefs.Preferences;

import android.os.AsyncTask;

import es.eltara.metroandroid.EltaRaActivity;

/**
 * Reads the carousel refresh period ("seg_refresco_carrusel", seconds) from the remote config
 * version file and stores it for the carousel screen. Zero or less keeps the stored value.
 */
public class VersionTask extends AsyncTask {

    private EltaRaActivity activity;

    public VersionTask(EltaRaActivity activity) {
        this.activity = activity;
    }

    protected Integer loadRefreshSeconds(Void... params) {
        return AppDataManager.getInstance(activity).getOccupancyLevel();
    }

    protected Object doInBackground(Object[] objs) {
        return loadRefreshSeconds((Void[]) objs);
    }

    protected void onPostExecute(Object result) {
        Integer seconds = (Integer) result;
        if (seconds != null && seconds > 0) {
            Preferences.putInt(activity, "seg_refresco_carrusel", seconds);
        }
    }
}
