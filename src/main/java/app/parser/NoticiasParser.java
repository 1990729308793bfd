/*
 * Turns a JSON object with a "Noticias" array into a list of Noticia, one per element, each built
 * from string fields titulo, descripcion, fecha and url.
 */
package app.parser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONException;

import es.eltara.metroandroid.modelo.alertas.Noticia;

import java.util.ArrayList;
import java.util.List;

public class NoticiasParser {

    private String json;

    public NoticiasParser(String jsonString) {

        json = jsonString;
    }

    /**
     * Returns null, not an empty list, for null or empty json. A present but empty array gives an
     * empty list, and array order is kept.
     */
    public List parseNoticias() throws JSONException {

        List listaNoticias = null;

        if ((json != null) && (json.length() > 0)) {
            final JSONObject jNoticias = new JSONObject(json);
            final JSONArray noticiasArray = jNoticias.getJSONArray("Noticias");
            if (noticiasArray != null) {
                listaNoticias = new ArrayList<>();
                for (int i = 0; i < noticiasArray.length(); i++) {
                    final JSONObject jnoticia = noticiasArray.optJSONObject(i);

                    // All four keys are required, and one missing key throws JSONException for the
                    // whole list.
                    final String titulo = jnoticia.getString("titulo");
                    final String descripcion = jnoticia.getString("descripcion");
                    final String fecha = jnoticia.getString("fecha");
                    final String url = jnoticia.getString("url");

                    // The constructor takes the date first, not in the order the fields are read.
                    final Noticia noticia = new Noticia(fecha, titulo, descripcion, url);
                    listaNoticias.add(noticia);
                }
            }
        }
        return listaNoticias;
    }
}
