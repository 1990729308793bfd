/*
 * Turns a JSON object holding an "Avisos" array into a HashMap from each notice's idaviso to an
 * EstadoAviso. parseAvisos reads every entry, and toEstadoAviso maps that entry's estado text,
 * which may be a word code or a numeric code, onto the enum.
 */
package app.parser;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONException;

import es.eltara.metroandroid.modelo.avisos.Aviso.EstadoAviso;

import java.util.HashMap;

public class AvisosParser {

    private String json;

    public AvisosParser(String jsonString) {
        json = jsonString;
    }


    /**
     * Null, empty or unmatched codes fall back to REGISTRADO. For example, "20" gives RESUELTO,
     * "19" and "NO_APP" give NO_PROCEDE, and "5" stays REGISTRADO.
     */
    private EstadoAviso toEstadoAviso(final String codEstado) {

        EstadoAviso estado = EstadoAviso.REGISTRADO;
        if (!TextUtils.isEmpty(codEstado)) {
            switch (codEstado) {
                case "RESUELTO": {
                    estado = EstadoAviso.RESUELTO;
                    break;
                }
                case "NO_APP": {
                    estado = EstadoAviso.NO_PROCEDE;
                    break;
                }
                case "19": {
                    estado = EstadoAviso.NO_PROCEDE;
                    break;
                }
                case "20": {
                    estado = EstadoAviso.RESUELTO;
                    break;
                }

                default:
                    break;
            }
        }

        return estado;
    }


    /**
     * Returns an empty map for null or empty json. A missing "Avisos" key throws JSONException,
     * and every element must be an object with string idaviso and estado.
     */
    public HashMap parseAvisos() throws JSONException {

        HashMap result = new HashMap();

        if (!TextUtils.isEmpty(json)) {
            final JSONObject jObj = new JSONObject(json);
            final JSONArray jAvisos = jObj.getJSONArray("Avisos");
            if (jAvisos != null) {
                for (int i = 0; i < jAvisos.length(); i++) {
                    final JSONObject jAviso = jAvisos.optJSONObject(i);
                    final String idAviso = jAviso.getString("idaviso");
                    final String estado = jAviso.getString("estado");

                    // A repeated idaviso overwrites the earlier entry's state, so the last
                    // occurrence wins.
                    result.put(idAviso, toEstadoAviso(estado));


                }
            }
        }


        return result;
    }

}
