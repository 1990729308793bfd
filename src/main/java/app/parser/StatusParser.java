/*
 * Parses a JSON status text with a "Lineas" array into a map from each "Linea" id to an
 * EstadoLinea, which holds a traffic-light colour and a list of Incidencia situations. The
 * constructor flattens line breaks first. parseLines then walks the array and calls parseLine for
 * each line, which in turn calls parseSituation for each situation.
 */
package app.parser;

import android.util.Log;

import es.eltara.metroandroid.modelo.red.lineas.EstadoLinea;
import es.eltara.metroandroid.modelo.red.lineas.Incidencia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatusParser {
    private String content;

    public StatusParser(String content) {
        if (content != null) {
            // Each run of CR and LF characters becomes one space, so "a\r\n\nb" turns into "a b";
            // null content stays null.
            this.content = content.replaceAll("[\\r\\n]+", " ");
        }
    }

    private EstadoLinea.ColorSemaforo parseStatus(String status) {
        EstadoLinea.ColorSemaforo ret = null;

        if (status != null) {
            // Lowercases before the enum lookup, so "Abc" is looked up as the constant "abc"; a
            // value with no matching constant makes valueOf throw IllegalArgumentException.
            ret = EstadoLinea.ColorSemaforo.valueOf(status
                    .toLowerCase());
        }

        return ret;
    }

    private EstadoLinea parseLine(JSONObject line) throws JSONException {
        EstadoLinea ret = new EstadoLinea();

        String aux = line.getString("Semaforo");
        ret.setSemaforo(parseStatus(aux));

        // Situacion must be a JSON array; a single object there makes getJSONArray throw.
        JSONArray situations = line.getJSONObject("Situaciones")
                .getJSONArray("Situacion");

        if (situations != null) {
            List list = new ArrayList();
            for (int i = 0; i < situations.length(); i++) {
                JSONObject situation = situations.optJSONObject(i);
                Incidencia temp = parseSituation(situation);
                if (temp != null) {
                    list.add(temp);
                }
            }
            ret.setSituaciones(list);
        }
        return ret;
    }

    private Incidencia parseSituation(JSONObject situation)
            throws JSONException {

        Incidencia ret = new Incidencia();

        String aux = situation.getString("Circulacion");

        ret.setCirculacion(aux);

        aux = situation.getString("Semaforo");
        ret.setSemaforo(parseStatus(aux));

        aux = situation.getString("Descripcion");
        ret.setDescripcion(aux);

        // IdIncidencia and Obras are optional; when either is absent, its setter is not called.
        if (situation.has("IdIncidencia")) {
            aux = situation.getString("IdIncidencia");
            ret.setCodigoIncidencia(aux);
        }

        if (situation.has("Obras")) {
            ret.setObras(situation.getBoolean("Obras"));
        }
        return ret;
    }

    public HashMap parseLines() throws JSONException {
        HashMap ret = null;
        // Null or empty content returns null rather than an empty map.
        if (content != null && content.length() > 0) {
            // Logs the whole flattened content at info level before parsing it.
            Log.i("es.mm.metroandroid", "Red al dia: " + content);

            JSONObject root = new JSONObject(content);

            JSONArray lines = root.getJSONArray("Lineas");
            if (lines != null) {
                ret = new HashMap();

                for (int i = 0; i < lines.length(); i++) {
                    JSONObject line = lines.optJSONObject(i);
                    String idLinea = line.getString("Linea");

                    EstadoLinea estado = parseLine(line);
                    if (estado != null && idLinea != null) {
                        ret.put(idLinea, estado);
                    }
                }
            }
        }
        return ret;
    }

}
