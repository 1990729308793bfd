/*
 * Converts a JSON "Ubicaciones" array into a list of Ubicacion. The code, station id and type are
 * required, with the numeric tipo mapped through TipoUbicacion.getTipoUbicacion. The optional
 * description, equipment code and line are copied only when present and non-empty.
 */
package app.parser;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONException;

import es.eltara.metroandroid.modelo.red.estaciones.Ubicacion;

import java.util.ArrayList;
import java.util.List;

public class UbicacionesParser {

    private String json;

    public UbicacionesParser(String jsonString) {
        json = jsonString;
    }

    /**
     * Returns an empty list, never null, for null or empty json. A missing "Ubicaciones" key or a
     * missing required field throws JSONException and discards all entries.
     */
    public List<Ubicacion> parsearListaUbicaciones() throws JSONException {

        final List<Ubicacion> result = new ArrayList<Ubicacion>();

        if (!TextUtils.isEmpty(json)) {
            final JSONObject jObj = new JSONObject(json);
            final JSONArray jUbicaciones = jObj.getJSONArray("Ubicaciones");
            if (jUbicaciones != null) {
                for (int i = 0; i < jUbicaciones.length(); i++) {
                    final JSONObject jUbicacion = jUbicaciones.optJSONObject(i);
                    final String codigoUbicacion = jUbicacion.getString("ubicacion");
                    final String idEstacion = jUbicacion.getString("estacion");
                    final int codigoTipoUbicacion = jUbicacion.getInt("tipo");
                    final Ubicacion.TipoUbicacion tipo = Ubicacion.TipoUbicacion.getTipoUbicacion(codigoTipoUbicacion);

                    final Ubicacion ubicacion = new Ubicacion();
                    ubicacion.setCodigoUbicacion(codigoUbicacion);
                    // estacion arrives as a string and is parsed to an integer. Non-numeric text
                    // throws NumberFormatException, which is not a JSONException.
                    ubicacion.setIdEstacion(Integer.valueOf(idEstacion));
                    ubicacion.setTipoUbicacion(tipo);

                    // An absent or empty optional field leaves its setter uncalled, so Ubicacion
                    // keeps whatever default it has.
                    if (jUbicacion.has("descrip")) {
                        final String descripcion = jUbicacion.getString("descrip");
                        if (!TextUtils.isEmpty(descripcion)) {
                            ubicacion.setDescripcion(descripcion);
                        }
                    }

                    if (jUbicacion.has("equipo")) {
                        final String codigoEquipo = jUbicacion.getString("equipo");
                        if (!TextUtils.isEmpty(codigoEquipo)) {
                            ubicacion.setCodigoEquipo(codigoEquipo);
                        }
                    }


                    if (jUbicacion.has("linea")) {
                        final String linea = jUbicacion.getString("linea");
                        if (!TextUtils.isEmpty(linea)) {
                            ubicacion.setLinea(linea);
                        }
                    }


                    result.add(ubicacion);
                }
            }
        }
        return result;
    }
}
