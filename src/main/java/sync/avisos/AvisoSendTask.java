/*
 * Sends each queued Aviso to the remote service in the background and passes the outcome to a
 * ConnectionResultCallback. doInBackground hands off to sendAvisos. For each aviso, sendAvisos
 * builds form parameters with buildParams, which adds station or train extras by type. It posts
 * them and reads the returned id with parseIdResponse. The field resultado is shared between
 * sendAvisos and parseIdResponse, and onPostExecute hands it to the listener with the id-to-aviso
 * map. Because of that, the reported status is the last aviso's outcome or the connection failure.
 */
package sync.avisos;

import app.callbacks.ConnectionResultCallback;
import org.json.JSONException;
import app.media.AttachmentUtils;
import app.parser.UserIdParser;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import es.eltara.metroandroid.EltaRaActivity;
import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.avisos.Aviso;
import es.eltara.metroandroid.servicios.AvisoManager;
import es.eltara.metroandroid.servicios.MessageUtils;
import es.eltara.metroandroid.servicios.RegistroHelper;
import es.eltara.metroandroid.utils.ConnectionUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class AvisoSendTask extends AsyncTask<Void, Void, HashMap<Long, Aviso>> {

    protected Context context;
    /**
     * Raw list whose elements are cast to Aviso one by one; null elements are skipped.
     */
    protected List avisos;
    protected ConnectionResultCallback listener;
    /**
     * Null until a request, a parse or a connection check sets it; it is passed unchanged to the
     * listener.
     */
    private ConnectionUtils.ResultadoIntentoConexion resultado = null;
    /**
     * Not used here; it is only forwarded to the listener in notifyResult.
     */
    private boolean notify;

    public AvisoSendTask(Context context, List avisos, ConnectionResultCallback listener, boolean notify) {
        this.context = context;
        this.avisos = avisos;
        this.listener = listener;
        this.notify = notify;
    }

    /**
     * Returns null when cancelled, offline or when avisos is null, and an empty map for an empty
     * list (with resultado still null). If an IOException interrupts the loop, the map keeps the
     * avisos already sent.
     */
    protected HashMap<Long, Aviso> sendAvisos(Void... arg0) {
        HashMap<Long, Aviso> result = null;

        try {
            if (!isCancelled()) {
                if (ConnectionUtils.isNetworkAvailable(context)) {
                    if (avisos != null) {
                        result = new HashMap<>();
                        Aviso aviso = null;
                        for (Object avisoObj : avisos) {
                            aviso = (Aviso) avisoObj;
                            if (aviso != null) {
                                HashMap<String, String> params = buildParams(context, aviso);
                                // The request URL is decoded from Base64 and read as UTF-8 on
                                // every iteration; the same endpoint serves all three tasks in
                                // this package.
                                byte[] valueDecoded = Base64.decode("aHR0cHM6Ly9zZXJ2aWNpb3NhcHAubWV0cm9tYWRyaWQuZXMvbW92bWV0cmVnL2xvZ2lu", Base64.DEFAULT);
                                String URL = new String(valueDecoded, "UTF-8");
                                String response = ConnectionUtils.sendRequest(URL, params, context, "UTF-8", true, ConnectionUtils.ConnectionType.NOTIFICACIONES);
                                // Cleared so that parseIdResponse's null check sees only this
                                // aviso's outcome, not the previous one's.
                                resultado = null;
                                Long id = parseIdResponse(response);
                                if (id == null) {
                                    // An empty, unparsable or cancelled response gives id 0. All
                                    // such avisos share key 0, so with two of them the second
                                    // replaces the first in the map.
                                    id = new Long(0);
                                    logRequest(params);
                                }
                                result.put(id, aviso);
                                // Set after every request unless parseIdResponse recorded
                                // ERROR_GENERAL or JSON_VACIO for this aviso.
                                if (resultado == null) {
                                    resultado = ConnectionUtils.ResultadoIntentoConexion.OK;
                                }
                            }
                        }
                    }
                } else {
                    // Offline: a message is shown, NO_INTERNET is reported and the result stays
                    // null, so no aviso is sent.
                    MessageUtils.showTruncatedMessage(context, context.getString(R.string.metroenlineanoconectado));
                    resultado = ConnectionUtils.ResultadoIntentoConexion.NO_INTERNET;
                }

            }
        } catch (IOException e) {
            // Raised by sendRequest or the UTF-8 string conversion; the partial map is still
            // returned.
            resultado = ConnectionUtils.ResultadoIntentoConexion.IMPOSIBLE_CONEXION_URL;
            e.printStackTrace();
        }
        return result;
    }

    // Shows and logs the sent parameters (without the attachment) to web users only
    private void logRequest(HashMap<String, String> params) {
        if (AvisoManager.isWebUser(context) && params != null) {
            StringBuffer buff = new StringBuffer(context.getString(R.string.error_envio_test));
            buff.append("\n");
            String k;
            for (Iterator iter = params.keySet()
                    .iterator(); iter.hasNext(); ) {
                k = (String) iter.next();
                // The photo content and its extension are left out, so the message lists only the
                // text fields.
                if (!k.equals("foto") && !k.equals("extension")) {
                    buff.append(k)
                            .append("=")
                            .append(params.get(k))
                            .append("\n");
                }
            }
            MessageUtils.showTruncatedMessage(context, buff.toString());
            Log.i("es.mm.metroandroid", buff.toString());
        }
    }

    @Override
    protected HashMap<Long, Aviso> doInBackground(Void... arg0) {
        return sendAvisos(arg0);
    }

    /**
     * Returns null without touching resultado when the task is cancelled. An empty response
     * records JSON_VACIO only if nothing was recorded yet for this aviso, and a JSONException
     * records ERROR_GENERAL.
     */
    protected Long parseIdResponse(String s) {
        Long res = null;
        if (!TextUtils.isEmpty(s)) {
            UserIdParser parser = new UserIdParser(s);
            try {
                if (!isCancelled()) {
                    res = parser.getAvisoId();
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

    /**
     * The map may be null (offline, cancelled or null list); the listener must accept that.
     */
    protected void notifyResult(HashMap<Long, Aviso> result) {
        if (listener != null) {
            listener.onConnectionResult(result, resultado, notify);
        }
    }

    @Override
    protected void onPostExecute(HashMap<Long, Aviso> result) {
        notifyResult(result);
    }

    /**
     * Builds the keys every aviso shares, then merges the type-specific keys. sintoma and
     * fechausuario may be null values when the aviso lacks them.
     */
    protected HashMap<String, String> buildParams(Context context, Aviso aviso) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sincrometroenlinea", "0");
        params.put("tipo", "1");
        params.put("iduser", RegistroHelper.getIdUsuario(context));
        params.put("sintoma", describeSintoma(aviso));

        if (aviso.getElementoAfectado() != null) {
            params.put("elemento", String.valueOf(aviso.getElementoAfectado().id));
        }
        if (!TextUtils.isEmpty(aviso.getDescripcion())) {
            params.put("descripcion", aviso.getDescripcion());
        }
        params.put("fechausuario", aviso.getFechaEnvio());
        // The photo is sent only when the attachment has both a URI and non-empty content.
        if (aviso.getAdjunto() != null && aviso.getAdjunto().getUri() != null && !TextUtils.isEmpty(aviso.getAdjunto().getContenido())) {
            String extension = AttachmentUtils.getExtension(context, aviso.getAdjunto().getUri());
            String contenido = aviso.getAdjunto().getContenido();
            // Drops the first character of the returned extension, so ".jpg" becomes "jpg"; an
            // empty extension would throw here.
            params.put("extension", extension.substring(1));
            params.put("foto", contenido);
        }
        // Read from a static field at build time. codigocartel is sent only together with
        // Idremedy, for MOBILIARIO avisos that have a code.
        String IdRemedy = EltaRaActivity.idRemedy;
        if (IdRemedy != null) {
            params.put("Idremedy", IdRemedy);
            if (aviso.getTipoAviso() == Aviso.TipoAviso.MOBILIARIO && !TextUtils.isEmpty(aviso.getCodigoCEISE())) {
                params.put("codigocartel", aviso.getCodigoCEISE());
            }
        }

        // Type keys are merged after the common ones and do not overlap them; any other type is
        // sent with the common keys only.
        switch (aviso.getTipoAviso()) {
            case ESTACIONES:
            case MOBILIARIO:
                params.putAll(buildEstacionParams(aviso));
                break;
            case TRENES:
                params.putAll(buildTrenParams(aviso));
                break;
            default:
        }
        return params;
    }

    /**
     * ESTACIONES sends the symptom's codigo, other types its numeric id. A MOBILIARIO aviso
     * without a symptom gets fixed text, and any other type without one gets null.
     */
    private String describeSintoma(Aviso aviso) {
        String res = null;
        if (aviso.getSintoma() != null) {
            if (aviso.getTipoAviso() == Aviso.TipoAviso.ESTACIONES) {
                res = aviso.getSintoma().codigo;
            } else {
                res = String.valueOf(aviso.getSintoma().id);
            }
        } else if (aviso.getTipoAviso() == Aviso.TipoAviso.MOBILIARIO) {
            res = "APP METRO EN LINEA";
        }
        return res;
    }

    protected HashMap<String, String> buildTrenParams(Aviso aviso) {
        HashMap<String, String> trenParams = new HashMap<String, String>();
        trenParams.put("metroenlinea", "2");
        trenParams.put("coche", aviso.getNumCoche());
        return trenParams;
    }

    /**
     * Requires a non-null estacion and ubicacion; a missing one throws a NullPointerException
     * before the request.
     */
    protected HashMap<String, String> buildEstacionParams(Aviso aviso) {
        HashMap<String, String> estacionParams = new HashMap<String, String>();
        estacionParams.put("metroenlinea", "1");
        estacionParams.put("estacion", String.valueOf(aviso.getEstacion().getId()));
        estacionParams.put("tipoubicacion", String.valueOf(aviso.getUbicacion()
                .getTipoUbicacion().codigoTipoUbicacion));
        estacionParams.put("ubicacion", aviso.getUbicacion().getCodigoUbicacion());
        estacionParams.put("descripcionubicacion", aviso.getUbicacion()
                .getDescripcion());
        return estacionParams;
    }

}
