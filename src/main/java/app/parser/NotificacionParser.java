/*
 * Interprets server replies of the form valor, descripcion and optional iduser as a
 * ServerOperationResult. Both methods turn descripcion into a numeric code and pass it with valor
 * to ResultCode.findResult. They return null for empty input or when no code matches.
 * parseNotificacion always uses the escritura operation type. parseNotificacionParaTipo takes the
 * operation and request type and also picks up the user id for successful sign-ups.
 */
package app.parser;

import org.json.JSONObject;
import org.json.JSONException;

import es.eltara.metroandroid.notificaciones.ServerOperationResult;
import es.eltara.metroandroid.notificaciones.ServerRequestSender;

public class NotificacionParser {

    private String json;

    public NotificacionParser(final String jsonString) {
        this.json = jsonString;
    }

    public ServerOperationResult parseNotificacion() throws JSONException {
        ServerOperationResult resultado = null;
        if ((json != null) && (json.length() > 0)) {
            final JSONObject jMensaje = new JSONObject(this.json);
            final int valor = jMensaje.getInt("valor");
            final String descripcion = jMensaje.getString("descripcion");

            int codigoDescripcion = 0;
            // Non-numeric text leaves the code at 0, so "12" gives 12 and "OK" gives 0. The parsed
            // long is cast down to int.
            if (descripcion.length() > 0 && android.text.TextUtils.isDigitsOnly(descripcion)) {
                codigoDescripcion = (int) new Long(descripcion).longValue();
            }

            ServerOperationResult.ResultCode codigoResultado = ServerOperationResult.ResultCode.findResult(ServerOperationResult.OperationType.escritura, valor, codigoDescripcion);

            if (codigoResultado != null) {
                // The raw description text is kept and no user id is attached.
                resultado = new ServerOperationResult(codigoResultado, descripcion, null);
            }
        }

        return resultado;
    }

    public ServerOperationResult parseNotificacionParaTipo(final ServerOperationResult.OperationType operationType, final ServerRequestSender.RequestType
            requestType) throws JSONException {
        ServerOperationResult resultado = null;
        if ((json != null) && (json.length() > 0)) {
            final JSONObject jMensaje = new JSONObject(json);
            final int valor = jMensaje.getInt("valor");
            String descripcion = null;
            String userId = null;
            long codigoDescripcion = 0;

            // For news queries descripcion is a nested object, not a string. It is kept as its
            // JSON text and the code is forced to LISTADO_NOTICIAS.
            if (requestType == ServerRequestSender.RequestType.CONSULTAR_NOTICIAS) {
                codigoDescripcion = ServerOperationResult.ResultCode.LISTADO_NOTICIAS.code;
                descripcion = jMensaje.getJSONObject("descripcion").toString();

            } else {
                descripcion = jMensaje.getString("descripcion");
                // A numeric description is a result code; any other text is treated as a news listing
                if (descripcion.length() > 0 && android.text.TextUtils.isDigitsOnly(descripcion)) {
                    codigoDescripcion = new Long(descripcion).longValue();
                    // A known code stands on its own, so the text is dropped. Unknown digits are
                    // kept as the description and the code becomes ALTA_ALERTA_OK. For example, an
                    // unknown "123456" yields ALTA_ALERTA_OK with descripcion "123456".
                    if (ServerOperationResult.ResultCode.isKnownCode((int) codigoDescripcion)) {
                        descripcion = null;
                    } else {
                        codigoDescripcion = ServerOperationResult.ResultCode.ALTA_ALERTA_OK.code;
                    }
                } else {
                    codigoDescripcion = ServerOperationResult.ResultCode.LISTADO_NOTICIAS.code;
                }
            }

            ServerOperationResult.ResultCode codigoResultado = ServerOperationResult.ResultCode.findResult(operationType, valor, (int) codigoDescripcion);

            if (codigoResultado != null) {

                switch (codigoResultado) {
                    case ALTA_ALERTA_OK:
                    case ALTA_NOTICIAS_OK: {
                        // iduser is required for these two outcomes, and its absence throws
                        // JSONException.
                        userId = jMensaje.getString("iduser");
                        break;
                    }
                    default: {
                        userId = null;
                    }
                }


                resultado = new ServerOperationResult(codigoResultado, descripcion, userId);


            }

        }

        return resultado;
    }

}
