/*
 * Reloads cached cloud data in the background through the shared AppDataManager, first the
 * versions and then the advertising. When the work finishes, it tells the optional callback on the
 * UI thread through onCloudEmpty.
 */
package app.download;

import app.callbacks.CloudItemCallback;

import android.os.AsyncTask;

import es.eltara.metroandroid.EltaRaActivity;
import es.eltara.metroandroid.modelo.nube.ConfiguracionDescarga;

public class CacheRefreshTask extends AsyncTask<Void, Void, Void> {

    private CloudItemCallback callback;

    private EltaRaActivity activity;
    private AppDataManager manager;

    public CacheRefreshTask(EltaRaActivity activity, CloudItemCallback callback) {
        this.activity = activity;
        this.callback = callback;
        manager = AppDataManager.getInstance(activity);
    }

    /**
     * Runs on the background thread through doInBackground. It always returns null because the
     * manager keeps the loaded data and the task has no result of its own.
     */
    protected Void refreshData(Void... params) {
        ConfiguracionDescarga downloadStatus = new ConfiguracionDescarga(manager);
        manager.loadVersions();
        manager.loadAdvertising();
        return null;
    }

    protected void notifyFinished(Void result) {
        // The callback may be null, and then completion is silent.
        if (callback != null) {
            callback.onCloudEmpty();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        return refreshData(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        notifyFinished(result);
    }
}
