/*
 * Sends one text message to a remote endpoint in the background and writes an error to the Android
 * log if the reply reports failure. doInBackground calls sendLog, which checks connectivity,
 * builds form parameters with buildParams, posts them with ConnectionUtils.sendRequest and hands
 * the raw reply to parseResponse. onPostExecute then passes the resulting Boolean to reportResult
 * on the UI thread. Every step is a protected, non-final method that a subclass can override.
 */
package net.jalrafen;

import org.json.JSONException;

import app.parser.LogResultParser;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import es.eltara.metroandroid.servicios.RegistroHelper;
import es.eltara.metroandroid.utils.ConnectionUtils;

import java.io.IOException;
import java.util.HashMap;

public class LogUploadTask extends AsyncTask {

    /**
     * Needed for the connectivity check, the registration id lookup and the log tag.
     */
    protected Context context;
    private ConnectionUtils.ResultadoIntentoConexion result = null;
    protected String logText;

    public LogUploadTask(Context context, String message) {
        super();
        this.context = context;
        logText = message;
    }

    /**
     * Holds three entries: "logs" fixed to "1", "iduser" from RegistroHelper, and "textolog"
     * carrying the constructor's message.
     */
    protected HashMap buildParams(Context context) {
        HashMap logUploadParams = new HashMap();
        logUploadParams.put("logs", "1");
        logUploadParams.put("iduser", RegistroHelper.getRegistrationId(context));
        logUploadParams.put("textolog", logText);
        return logUploadParams;
    }

    /**
     * Nota-->
     * Este método está pensado para la ejecución en hilos ajenos al UI: no debe ejecutarse en el UI.
     */
    protected Boolean sendLog(Void... params) {
        // Stays null if the task is cancelled before the request, so parseResponse then receives
        // null.
        String jsonResponse = null;
        try {
            if (!isCancelled()) {
                if (ConnectionUtils.isNetworkAvailable(context)) {
                    HashMap logParams = buildParams(context);
                    // The endpoint address is held Base64-encoded and decoded with flag 0 into a
                    // UTF-8 string, and the request is sent UTF-8 encoded under the NOTIFICACIONES
                    // connection type.
                    jsonResponse = ConnectionUtils.sendRequest(new String(Base64.decode("aHR0cHM6Ly9zZXJ2aWNpb3Ntb3ZpbGlkYWQubWV0cm9tYWRyaWQuZXMvbW92bWV0cmVnL2xvZ2lu", 0), "UTF-8"),
                            logParams, context, "UTF-8", true, ConnectionUtils.ConnectionType.NOTIFICACIONES);
                } else {
                    result = ConnectionUtils.ResultadoIntentoConexion.NO_INTERNET;
                    jsonResponse = null;
                }
            }
        } catch (IOException e) {
            // Also catches the UnsupportedEncodingException that the String constructor can throw,
            // since it is a subclass of IOException.
            result = ConnectionUtils.ResultadoIntentoConexion.IMPOSIBLE_CONEXION_URL;
            jsonResponse = null;
            e.printStackTrace();
        }
        // Called on every path, including after a failure, so the outcome is always decided in one
        // place.
        return parseResponse(jsonResponse);
    }

    protected Boolean parseResponse(String jsonResponse) {
        boolean isLogSuccess = true;
        if (!TextUtils.isEmpty(jsonResponse)) {
            // Only a non-empty reply reaches LogResultParser, whose isOk supplies the returned
            // value.
            LogResultParser logResultParser = new LogResultParser(jsonResponse);
            try {
                if (!isCancelled()) {
                    isLogSuccess = logResultParser.isOk();
                }
            } catch (JSONException e) {
                result = ConnectionUtils.ResultadoIntentoConexion.ERROR_GENERAL;
                e.printStackTrace();
            }
        } else if (result == null) {
            result = ConnectionUtils.ResultadoIntentoConexion.JSON_VACIO;
        }
        return isLogSuccess;
    }

    /*
     * Nota-->
     * Este método está pensado para la ejecución en el UI.
     */
    protected void reportResult(Boolean isLogSuccess) {
        // Only a false outcome is logged, tagged with the app's package name and quoting the
        // original text.
        if (!isLogSuccess) {
            Log.e(context.getPackageName(), "Error al hacer log de: " + logText);
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // Runs on the AsyncTask worker thread, keeping the network request in sendLog off the UI
        // thread.
        return sendLog((Void[])objects);
    }

    @Override
    protected void onPostExecute(Object object) {
        // Receives the Boolean that sendLog returned, now on the UI thread.
        reportResult((Boolean)object);
    }
}
