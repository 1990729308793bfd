package app.checks;

import app.download.AppDataManager;

import android.os.AsyncTask;

import es.eltara.metroandroid.EltaRaActivity;
import es.eltara.metroandroid.modelo.nube.MensajeInfo;
import es.eltara.metroandroid.servicios.DialogosAlerta;

import java.util.Date;
import java.util.List;

/**
 * Looks in the remote config's info messages ("mensajeInfo") for the first one whose dates
 * include now and that the user has not yet accepted, and hands it to the callback (null if none).
 */
public class AlertPromptTask extends AsyncTask {

    private EltaRaActivity activity;

    private Callback callback;

    public AlertPromptTask(EltaRaActivity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    protected MensajeInfo findMessage(Void... params) {
        List notices = AppDataManager.getInstance(activity).getNotices();

        if (notices != null) {
            Date now = new Date();
            for (Object notice : notices) {
                MensajeInfo mensaje = (MensajeInfo) notice;
                if (!now.before(mensaje.getFechaInicio()) && !now.after(mensaje.getFechaFin())
                        && !DialogosAlerta.yaMostrado(activity, mensaje)) {
                    return mensaje;
                }
            }
        }
        return null;
    }

    protected Object doInBackground(Object[] objs) {
        return findMessage((Void[]) objs);
    }

    protected void onPostExecute(Object result) {
        callback.onResult((MensajeInfo) result);
    }

    public interface Callback {
        void onResult(MensajeInfo message);
    }
}
