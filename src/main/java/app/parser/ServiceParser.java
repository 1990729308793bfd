/*
 * Reads the "servicio" array of a JSON object into a map from each service's name to a Servicio
 * holding that name and its priority.
 */
package app.parser;

import android.content.Context;

import es.eltara.metroandroid.modelo.red.estaciones.Servicio;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceParser {
    private Context context;

    public ServiceParser(Context c) {
        context = c;
    }

    public HashMap parseServices(String content) throws JSONException {
        HashMap ret = new HashMap();
        JSONObject root = new JSONObject(content);
        JSONArray servicios = root.getJSONArray("servicio");
        if (servicios != null) {
            for (int i = 0; i < servicios.length(); i++) {
                JSONObject temp = servicios.optJSONObject(i);
                Servicio servicio = new Servicio();
                // A missing name becomes an empty string and a missing prioridad becomes 0; a
                // repeated name replaces the earlier Servicio in the map.
                servicio.setClave(temp.optString("name"));
                servicio.setPrioridad(temp.optInt("prioridad"));
                ret.put(servicio.getClave(), servicio);
            }
        }
        return ret;
    }
}
