package app.checks;

import app.download.AppDataManager;

import android.os.AsyncTask;

import es.eltara.metroandroid.EltaRaActivity;
import es.eltara.metroandroid.servicios.AppInfo;

/**
 * Checks off the main thread that this app version may still be used: the remote config's
 * minimum Android version ("versionMinimaAndroid") must not be above the installed version code.
 * A config that cannot be read gives minimum 0, so the app goes on.
 */
public class ConnectionCheckTask extends AsyncTask {

    private EltaRaActivity activity;

    private Callback callback;

    public ConnectionCheckTask(EltaRaActivity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    protected Boolean checkVersion(Void... params) {
        AppDataManager dataManager = AppDataManager.getInstance(activity);

        return AppInfo.getVersionCode(activity) >= dataManager.getVersionNumber();
    }

    protected Object doInBackground(Object[] objs) {
        return checkVersion((Void[]) objs);
    }

    protected void onPostExecute(Object result) {
        callback.onResult((Boolean) result);
    }

    public interface Callback {
        /**
         * @param online false when the installed version is below the minimum and must be updated
         */
        void onResult(boolean online);
    }
}
