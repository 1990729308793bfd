/*
 * Asks the server for the current state of the user's avisos, type by type, and stores the ones
 * that changed. checkAllEstados runs refreshEstados for ESTACIONES, TRENES and MOBILIARIO in turn.
 * Each pass fetches JSON with fetchEstadoJson and turns it into an id-to-state map with
 * parseEstados. filterChanged then compares that map with the stored avisos from avisoManager, and
 * the changes are saved with saveAll. The Boolean result says whether any type saved changes, and
 * onPostExecute only logs it.
 */
package sync.avisos;

import org.json.JSONException;
import app.parser.AvisosParser;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import es.eltara.metroandroid.modelo.avisos.Aviso;
import es.eltara.metroandroid.servicios.AvisoManager;
import es.eltara.metroandroid.servicios.RegistroHelper;
import es.eltara.metroandroid.utils.ConnectionUtils;

import java.io.IOException;
import java.util.HashMap;

public class AvisoStatusTask extends AsyncTask<Void, Void, Boolean> {

    protected Context context;
    private AvisoManager avisoManager;
    private ConnectionUtils.ResultadoIntentoConexion resultado = null;

    public AvisoStatusTask(Context context, AvisoManager avisoManager) {
        this.context = context;
        this.avisoManager = avisoManager;
    }

    /**
     * Any Throwable stops the remaining types and gives false, even if an earlier type already
     * saved changes.
     */
    protected Boolean checkAllEstados(Void... arg0) {
        boolean something = false;
        if (!isCancelled()) {
            try {
                // Each type is evaluated into its own variable, so all three are refreshed even
                // when the first one already found changes.
                boolean estaciones = refreshEstados(Aviso.TipoAviso.ESTACIONES);
                boolean trenes = refreshEstados(Aviso.TipoAviso.TRENES);
                boolean mobiliario = refreshEstados(Aviso.TipoAviso.MOBILIARIO);
                something = estaciones || trenes || mobiliario;

            } catch (Throwable e) {
                e.printStackTrace();
                Log.e(context.getPackageName(), "Error al leer el estado de los avisos:" + e.getMessage());
            }
        }
        return something;
    }

    /**
     * Returns false for an empty or missing response or when no stored aviso changed; only then is
     * nothing saved.
     */
    private boolean refreshEstados(Aviso.TipoAviso tipoAviso) {
        HashMap<String, Aviso.EstadoAviso> estados = parseEstados(fetchEstadoJson(tipoAviso));
        if (estados != null && estados.size() > 0) {
            HashMap<Aviso, Aviso.EstadoAviso> changedStates = filterChanged(estados, tipoAviso);
            if (changedStates != null && changedStates.size() > 0) {
                avisoManager.saveAll(changedStates);
                return true;
            }
        }

        return false;
    }

    private String fetchEstadoJson(Aviso.TipoAviso tipoAviso) {
        HashMap<String, String> params;
        String res = null;

        try {
            if (ConnectionUtils.isNetworkAvailable(context)) {
                // ESTACIONES and MOBILIARIO send the same station parameters, so the same list is
                // fetched twice. findAviso later keeps only the avisos of the requested type.
                switch (tipoAviso) {
                    case ESTACIONES:
                    case MOBILIARIO:
                        params = buildEstacionesParams(context);
                        break;
                    case TRENES:
                        params = buildTrenesParams(context);
                        break;
                    default:
                        // Any other type sends a request without parameters.
                        params = null;
                }
                byte[] valueDecoded = Base64.decode("aHR0cHM6Ly9zZXJ2aWNpb3NhcHAubWV0cm9tYWRyaWQuZXMvbW92bWV0cmVnL2xvZ2lu", Base64.DEFAULT);
                String URL = new String(valueDecoded, "UTF-8");
                if (!isCancelled()) {
                    // Returns null when offline, cancelled or after an IOException, which
                    // refreshEstados treats as no changes.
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

    // Keeps only the known avisos whose state differs from the received one
    private HashMap<Aviso, Aviso.EstadoAviso> filterChanged(HashMap<String, Aviso.EstadoAviso> avisos, Aviso.TipoAviso tipoAviso) {
        HashMap<Aviso, Aviso.EstadoAviso> result = null;
        if (avisos != null && avisos.size() > 0) {
            result = new HashMap<>();
            Aviso aviso = null;
            for (String id : avisos.keySet()) {
                Aviso.EstadoAviso estado = avisos.get(id);
                // Ids unknown locally for this type are skipped. The enum states are compared by
                // identity, so an aviso is kept only when its state really differs.
                aviso = avisoManager.findAviso(id, tipoAviso);
                if (aviso != null && aviso.getEstado() != estado) {
                    result.put(aviso, estado);
                }
            }
        }
        return result;
    }


    protected HashMap<String, String> buildEstacionesParams(Context context) {
        HashMap<String, String> estacionesParams = new HashMap<String, String>();
        estacionesParams.put("metroenlinea", "1");
        // sincrometroenlinea 2 is the value this task uses for the state query; metroenlinea 1
        // selects stations.
        estacionesParams.put("sincrometroenlinea", "2");
        estacionesParams.put("iduser", RegistroHelper.getIdUsuario(context));
        return estacionesParams;

    }

    protected HashMap<String, String> buildTrenesParams(Context context) {
        HashMap<String, String> trenesParams = new HashMap<String, String>();
        // Same query as for stations, but metroenlinea 2 selects trains.
        trenesParams.put("metroenlinea", "2");
        trenesParams.put("sincrometroenlinea", "2");
        trenesParams.put("iduser", RegistroHelper.getIdUsuario(context));
        return trenesParams;
    }

    @Override
    protected Boolean doInBackground(Void... arg0) {
        return checkAllEstados(arg0);
    }

    /**
     * Returns null for an empty or cancelled response or on a JSONException. JSON_VACIO is
     * recorded only if no earlier outcome was set.
     */
    protected HashMap<String, Aviso.EstadoAviso> parseEstados(String s) {
        HashMap<String, Aviso.EstadoAviso> res = null;
        if (!TextUtils.isEmpty(s)) {
            AvisosParser parser = new AvisosParser(s);
            try {
                if (!isCancelled()) {
                    res = parser.parseAvisos();
                }
            } catch (JSONException e) {
                resultado = ConnectionUtils.ResultadoIntentoConexion.ERROR_GENERAL;
                e.printStackTrace();
            }
        } else if (resultado == null) {
            resultado = ConnectionUtils.ResultadoIntentoConexion.JSON_VACIO;
        }

        return res;
    }

    protected void logUpdate(Boolean needsUpdate) {
        // Only logs; the saving itself already happened in the background pass.
        if (needsUpdate) Log.i("es.mm.metroandroid", "Hay que actualizar estados de avisos");
    }

    @Override
    protected void onPostExecute(Boolean needsUpdate) {
        logUpdate(needsUpdate);
    }
}
