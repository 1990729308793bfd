/*
 * Asks AppDataManager in the background whether a check is required and stores the answer as a
 * string preference under nuevo_calculo_multimodal_activo. A progress dialog is shown only when
 * showDialog is set, and cancelling it cancels the task. onDismiss does the same when this object
 * is registered as a dismiss listener.
 */
package app.route;

import app.download.AppDataManager;

import app.prefs.Preferences;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import es.eltara.metroandroid.EltaRaActivity;
import es.eltara.metroandroid.R;

public class MultimodalCheckTask extends AsyncTask implements DialogInterface.OnDismissListener {

    private EltaRaActivity activity;
    private AppDataManager multimodalConfig;
    protected boolean showDialog;
    protected ProgressDialog progressDialog;

    public MultimodalCheckTask(EltaRaActivity activity, boolean showDialog) {
        this.activity = activity;
        this.showDialog = showDialog;
    }

    protected Boolean checkMultimodalEnabled(Void... voids) {
        // Runs on the worker thread, so any blocking work inside getInstance or isCheckRequired
        // stays off the UI thread.
        multimodalConfig = AppDataManager.getInstance(activity);
        return multimodalConfig.isCheckRequired();
    }

    protected void applyResult(Boolean response) {
        // A null answer leaves the stored preference untouched, and true or false is saved as the
        // string "true" or "false".
        if (response != null) {
            Preferences.putString(activity, "nuevo_calculo_multimodal_activo", String.valueOf(response));
        }
        // The dialog is dismissed only if it was requested and is still showing, since cancelling
        // may already have closed it.
        if (showDialog && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return checkMultimodalEnabled((Void[]) objects);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        MultimodalCheckTask.this.cancel(true);
    }

    @Override
    protected void onPostExecute(Object result) {
        // The cast also succeeds for null, which applyResult then ignores.
        Boolean entryNeedsCheck = (Boolean) result;
        applyResult(entryNeedsCheck);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (showDialog) {
            progressDialog = ProgressDialog.show(activity, null, activity.getResources().getString(R.string.cargando_trazado), true, true,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            MultimodalCheckTask.this.cancel(true);
                        }
                    });
            progressDialog.setCanceledOnTouchOutside(false);
        }
    }
}
