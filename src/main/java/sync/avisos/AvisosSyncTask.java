/*
 * Downloads the list of aviso locations at most once per calendar day and saves it through
 * UbicacionStore. runSync checks isSyncNeeded against the date stored under fecha_sincro_avisos.
 * It then fetches JSON with fetchAvisosJson, which sends the previous sync date when present.
 * parseAvisos wraps a non-empty list in a UbicacionesAviso, and runSync passes it to
 * callback.saveUbicaciones. onPostExecute stores today's date only after a successful save, so
 * offline, failed or empty runs are retried on the next call.
 */
package sync.avisos;

import app.avisos.UbicacionStore;
import org.json.JSONException;
import app.media.DateUtils;
import app.parser.UbicacionesParser;
import app.prefs.Preferences;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import es.eltara.metroandroid.modelo.avisos.UbicacionesAviso;
import es.eltara.metroandroid.modelo.red.estaciones.Ubicacion;
import es.eltara.metroandroid.servicios.RegistroHelper;
import es.eltara.metroandroid.utils.ConnectionUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AvisosSyncTask extends AsyncTask<Void, Void, Boolean> {

    protected Context context;
    private UbicacionStore callback;
    private ConnectionUtils.ResultadoIntentoConexion resultado = null;

    public AvisosSyncTask(Context context, UbicacionStore callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Returns true only when at least one location was parsed and passed to callback.saveUbicaciones.
     * Any Throwable is logged and gives false, so no sync date is stored and the next run tries
     * again.
     */
    protected Boolean runSync(Void... arg0) {
        UbicacionesAviso res = null;
        boolean something = false;
        // Cancellation is checked once before the work; later checks sit inside the fetch and the
        // parse.
        if (!isCancelled() && isSyncNeeded()) {
                try {
                    res = parseAvisos(fetchAvisosJson());
                    if(res != null && res.getUbicaciones() != null && res.getUbicaciones().size() > 0){
                        callback.saveUbicaciones(res.getUbicaciones());
                        something = true;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    Log.e(context.getPackageName(), "Error al leer datos sincro:" + e.getMessage());
                }
            }
            return something;
    }

    // Synchronises at most once per day: only when the stored date is missing or not today
    private boolean isSyncNeeded() {
        String fecha = Preferences.getString(context, "fecha_sincro_avisos", null);
        // The strings must match exactly. A date stored on any earlier day differs from today's
        // "yyyy-MM-dd" text, so the sync runs.
        if (TextUtils.isEmpty(fecha)||!fecha.equals(DateUtils.formatNow("yyyy-MM-dd"))) {
            return true;
        }
        return false;

    }

    private String fetchAvisosJson() {
        String res = null;

        try {
            if (ConnectionUtils.isNetworkAvailable(context)) {
                HashMap<String, String> params = buildParams(context);
                byte[] valueDecoded = Base64.decode("aHR0cHM6Ly9zZXJ2aWNpb3NhcHAubWV0cm9tYWRyaWQuZXMvbW92bWV0cmVnL2xvZ2lu", Base64.DEFAULT);
                String URL = new String(valueDecoded, "UTF-8");
                if (!isCancelled()) {
                    // Returns null when offline, cancelled or after an IOException; parseAvisos
                    // then yields null and runSync returns false.
                    res = ConnectionUtils.sendRequest(URL, params, context, "UTF-8", true, ConnectionUtils.ConnectionType.NOTIFICACIONES);
                }
            } else {
                resultado = ConnectionUtils.ResultadoIntentoConexion.NO_INTERNET;
            }
        } catch (IOException e) {
            resultado = ConnectionUtils.ResultadoIntentoConexion.IMPOSIBLE_CONEXION_URL;
            e.printStackTrace();

        }

        return res;

    }



    /**
     * fechasincro is omitted on the first run, when no date has been stored yet.
     */
    protected HashMap<String, String> buildParams(Context context) {
        HashMap<String, String> aviso = new HashMap<String, String>();
        aviso.put("metroenlinea", "1");
        aviso.put("sincrometroenlinea", "1");
        aviso.put("tipo", "1");
        aviso.put("iduser", RegistroHelper.getIdUsuario(context));
        String fecha = Preferences.getString(context, "fecha_sincro_avisos", null);
        if (!TextUtils.isEmpty(fecha)) {
            aviso.put("fechasincro", fecha);
        }

        return aviso;
    }

    @Override
    protected Boolean doInBackground(Void... arg0) {
        return runSync(arg0);
    }

    protected UbicacionesAviso parseAvisos(String s) {
        // Starts as an empty list, so a cancelled or failed parse still reaches the size check
        // below without a null list.
        List<Ubicacion> res = new ArrayList<>();
        if (!TextUtils.isEmpty(s)) {
            UbicacionesParser parser = new UbicacionesParser(s);
            try {
                if (!isCancelled()) {
                    res = parser.parsearListaUbicaciones();
                }
            } catch (JSONException e) {
                resultado = ConnectionUtils.ResultadoIntentoConexion.ERROR_GENERAL;
                e.printStackTrace();
            }
        } else if (resultado == null) {
            resultado = ConnectionUtils.ResultadoIntentoConexion.JSON_VACIO;
        }
        UbicacionesAviso ubicacionesAviso = null;
        // OK is recorded only for a non-empty list; otherwise null is returned and nothing is
        // saved.
        if(res != null && res.size() > 0){
            ubicacionesAviso = new UbicacionesAviso();
            ubicacionesAviso.setUbicaciones(res);
            resultado = ConnectionUtils.ResultadoIntentoConexion.OK;
        }
        return ubicacionesAviso;
    }

    /**
     * The date is taken when onPostExecute runs, so a sync that crosses midnight stores the new
     * day.
     */
    protected void saveSyncDate(Boolean result) {
        if(result){
            String fecha = DateUtils.formatNow("yyyy-MM-dd");
            Preferences.putString(context, "fecha_sincro_avisos", fecha);
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        saveSyncDate(result);
    }
}
