package geojson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Lee la geometría GeoJSON de un tramo (un objeto geometría o un Feature con "geometry").
 */
public class GeoJsonParser {

    /**
     * Devuelve los puntos de la geometría en orden; las geometrías anidadas (MultiLineString,
     * Polygon...) se recorren en el orden en que se escriben. Null si el texto está vacío o no es
     * GeoJSON.
     */
    public static Ruta parse(String geoJson) {
        Ruta ruta = null;
        if (geoJson != null && geoJson.length() > 0) {
            try {
                JSONObject object = new JSONObject(geoJson);
                if (object.has("geometry")) {
                    object = object.getJSONObject("geometry");
                }
                List<Coordenada> coordenadas = new ArrayList<Coordenada>();
                leerPosiciones(object.getJSONArray("coordinates"), coordenadas);
                ruta = new Ruta(coordenadas);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ruta;
    }

    /**
     * Una posición es un array cuyo primer elemento es un número: [longitud, latitud].
     */
    private static void leerPosiciones(JSONArray array, List<Coordenada> coordenadas) throws JSONException {
        if (array.length() > 0 && !(array.get(0) instanceof JSONArray)) {
            coordenadas.add(new Coordenada(array.getDouble(1), array.getDouble(0)));
        } else {
            for (int i = 0; i < array.length(); i++) {
                leerPosiciones(array.getJSONArray(i), coordenadas);
            }
        }
    }
}
