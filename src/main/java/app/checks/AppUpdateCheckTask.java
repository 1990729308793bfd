package app.checks;

import app.download.AppDataManager;

import android.os.AsyncTask;

import es.eltara.metroandroid.EltaRaActivity;
import es.eltara.metroandroid.modelo.nube.InfoRecomendacion;
import es.eltara.metroandroid.servicios.AppInfo;
import es.eltara.metroandroid.servicios.LocaleManager;

/**
 * Reads the recommended version ("versionRecomendada") of the remote config and hands its message,
 * in the app's language, to the callback when the installed version is older. Otherwise the
 * callback gets null.
 */
public class AppUpdateCheckTask extends AsyncTask {

    private EltaRaActivity activity;

    private Callback callback;

    public AppUpdateCheckTask(EltaRaActivity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    protected String loadRecommendation(Void... params) {
        InfoRecomendacion recommendation = AppDataManager.getInstance(activity).getVersionData();

        if (recommendation != null && recommendation.getMensajesRecomendacion() != null
                && AppInfo.getVersionCode(activity) < recommendation.getVersionRecomendada()) {
            return recommendation.getMensajesRecomendacion().get(LocaleManager.loadLanguage(activity));
        }
        return null;
    }

    protected Object doInBackground(Object[] objs) {
        return loadRecommendation((Void[]) objs);
    }

    protected void onPostExecute(Object result) {
        callback.onResult((String) result);
    }

    public interface Callback {
        void onResult(String message);
    }
}
