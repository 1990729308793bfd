/*
 * Turns a JSON string holding a "red" object into a DatosRed: the list of lines, three tables that
 * map an external line id to the app id "idA", and the set of discarded line ids. parse builds the
 * root once and hands it to each reader in turn. Each reader requires its own named object with a
 * "linea" array and throws JSONException if that object or any required field is missing, which
 * aborts the whole parse.
 */
package app.parser;

import android.text.TextUtils;

import es.eltara.metroandroid.modelo.red.lineas.DatosRed;
import es.eltara.metroandroid.modelo.red.lineas.Linea;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkParser {
    private String data;

    public NetworkParser(String data) {
        this.data = data;
    }

    /**
     * Maps "idRedAlDia" to "idA" from "tablalineas"; when two entries share an idRedAlDia, the
     * later one overwrites the earlier.
     */
    private HashMap readLineMap(JSONObject object)
            throws JSONException {
        HashMap ret = null;

        if (object != null) {
            JSONArray lineas;
            ret = new HashMap();
            lineas = object.getJSONObject("tablalineas").getJSONArray("linea");
            if (lineas != null) {
                for (int i = 0; i < lineas.length(); i++) {
                    JSONObject temp = lineas.optJSONObject(i);
                    String idRed = temp.getString("idRedAlDia");
                    String idApp = temp.getString("idA");
                    ret.put(idRed, idApp);
                }
            }
        }
        return ret;
    }

    /**
     * Same shape as the line map, but keyed by "idTrayecto" under "tablalineasCalculoMultimodal";
     * a repeated key keeps its last value.
     */
    private HashMap readMultimodalMap(JSONObject object)
            throws JSONException {
        HashMap ret = null;

        if (object != null) {
            JSONArray lineas;
            ret = new HashMap();

            lineas = object.getJSONObject("tablalineasCalculoMultimodal").getJSONArray("linea");
            if (lineas != null) {
                for (int i = 0; i < lineas.length(); i++) {
                    JSONObject temp = lineas.optJSONObject(i);
                    ret.put(temp.getString("idTrayecto"), temp.getString("idA"));
                }
            }
        }
        return ret;
    }

    /**
     * Keyed by "idNotificaciones" under "tablalineasNotificaciones"; a repeated key keeps its last
     * value.
     */
    private HashMap readNotificationMap(JSONObject object)
            throws JSONException {
        HashMap ret = null;

        if (object != null) {
            JSONArray lineas;
            ret = new HashMap();

            lineas = object.getJSONObject("tablalineasNotificaciones").getJSONArray("linea");
            if (lineas != null) {
                for (int i = 0; i < lineas.length(); i++) {
                    JSONObject temp = lineas.optJSONObject(i);
                    ret.put(temp.getString("idNotificaciones"), temp.getString("idA"));
                }
            }
        }
        return ret;
    }

    /**
     * Builds one Linea per array element, in array order; id, idTel, name, lname, origen, R, G, B
     * and circular are required, while idOcupacion, final and the via fields are optional.
     */
    private List readLines(JSONObject object)
            throws JSONException {
        List ret = null;

        if (object != null) {
            ret = new ArrayList();

            JSONArray lineas = object.getJSONObject("lineas").getJSONArray("linea");
            if (lineas != null) {
                for (int i = 0; i < lineas.length(); i++) {
                    JSONObject temp = lineas.optJSONObject(i);
                    String id = temp.getString("id");
                    String idRed = temp.getString("idTel");
                    // optString gives an empty string, not null, when the field is absent.
                    String idOcupacion = temp.optString("idOcupacion");
                    String nombre = temp.getString("name");

                    String lName = temp.getString("lname");
                    String origen = temp.getString("origen");
                    String fin = null;

                    // fin is read only when temp.has("final") is true; otherwise it stays null.
                    if (temp.has("final")) {
                        fin = temp.getString("final");
                    }

                    double R = temp.getDouble("R");
                    double G = temp.getDouble("G");
                    double B = temp.getDouble("B");

                    boolean circular = temp.getBoolean("circular");
                    String temporal1 = null;
                    String temporal2 = null;
                    // The two platform ids are read, and required, only for circular lines; for
                    // other lines both stay null.
                    if (circular) {
                        temporal1 = temp.getString("tel_anden_1");
                        temporal2 = temp.getString("tel_anden_2");
                    }
                    String via1 = temp.optString("via1");
                    // The tracks map stays null unless via1 is non-empty, and via2 is considered
                    // only when via1 exists: via1 "A" with via2 "" gives {1: "A"}, while a lone
                    // via2 is ignored.
                    HashMap<Integer, String> hashVias = null;
                    if (!TextUtils.isEmpty(via1)) {
                        hashVias = new HashMap<Integer, String>();
                        hashVias.put(1, via1);
                        String via2 = temp.optString("via2");
                        if (!TextUtils.isEmpty(via2)) {
                            hashVias.put(2, via2);
                        }
                    }
                    Linea linea = new Linea(id, idRed, idOcupacion, nombre, lName, origen, fin,
                            temporal1, temporal2, R, G, B, circular, hashVias);
                    ret.add(linea);
                }
            }
        }

        return ret;
    }

    /**
     * Collects the "id" of each entry in "lineasdescartadas"; repeated ids collapse into one set
     * member.
     */
    private HashSet readDiscardedLines(JSONObject object)
            throws JSONException {
        HashSet ret = null;
        if (object != null) {
            ret = new HashSet();
            JSONArray lineas = object.getJSONObject("lineasdescartadas").getJSONArray("linea");
            if (lineas != null) {
                for (int i = 0; i < lineas.length(); i++) {
                    JSONObject temp = lineas.optJSONObject(i);
                    String id = temp.getString("id");
                    ret.add(id);
                }
            }
        }
        return ret;
    }

    public DatosRed parse() throws JSONException {
        DatosRed ret = new DatosRed();

        // Null or empty data returns an empty DatosRed with no setter called.
        if (!TextUtils.isEmpty(data)) {
            JSONObject red = new JSONObject(data).getJSONObject("red");
            // Lines are read first; if a later table throws, the exception propagates, so the
            // partly filled DatosRed is never returned.
            ret.setLineas(readLines(red));
            ret.setCorrespondenciaLineas(readLineMap(red));
            ret.setLineasEstadoDescartadas(readDiscardedLines(red));
            ret.setCorrespondenciaLineasMultimodal(readMultimodalMap(red));
            ret.setCorrespondenciaNotificaciones(readNotificationMap(red));
        }

        return ret;
    }
}
