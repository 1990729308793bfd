package app.checks;

import app.download.AppDataManager;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import es.eltara.metroandroid.EltaRaActivity;
import es.eltara.metroandroid.R;

/**
 * Reads the stations' installations start time ("horaInicioInstalaciones") from the remote
 * config; AppDataManager.getSchedule keeps it in the preferences for the station screens. With
 * showDialog a cancellable progress dialog is shown meanwhile.
 */
public class StationsCheckTask extends AsyncTask {

    private EltaRaActivity activity;
    protected boolean showDialog;
    protected ProgressDialog progressDialog;

    public StationsCheckTask(EltaRaActivity activity, boolean showDialog) {
        this.activity = activity;
        this.showDialog = showDialog;
    }

    protected String loadSchedule(Void... params) {
        return AppDataManager.getInstance(activity).getSchedule();
    }

    protected Object doInBackground(Object[] objs) {
        return loadSchedule((Void[]) objs);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (showDialog) {
            progressDialog = ProgressDialog.show(activity, null,
                    activity.getResources().getString(R.string.cargando_trazado), true, true,
                    dialog -> StationsCheckTask.this.cancel(true));
            progressDialog.setCanceledOnTouchOutside(false);
        }
    }

    protected void onPostExecute(Object result) {
        if (showDialog && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
