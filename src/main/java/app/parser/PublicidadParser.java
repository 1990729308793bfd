/*
 * Builds ContenidosNube from the advertising configuration. parsePublicidad reads the campaign
 * arrays under publicidad.faldon and publicidad.trayecto. For each placement it calls
 * parseCampanias, which turns every campaign into an ArchivoPatrocinado tagged with that
 * placement. The result maps each placement to its list, and null or empty json produces a
 * ContenidosNube with a null table.
 */
package app.parser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONException;

import es.eltara.metroandroid.modelo.nube.ArchivoPatrocinado;
import es.eltara.metroandroid.modelo.nube.ContenidosNube;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class PublicidadParser {

    private String json;

    public PublicidadParser(String jsonString) {

        json = jsonString;
    }

    /**
     * Each campaign needs inicio, fin, imagen.animada, imagen.src and url, and a missing key
     * throws JSONException. Date text that DateUtils cannot read surfaces as ParseException, and
     * either failure aborts every campaign.
     */
    private List parseCampanias(JSONArray arrayCampania, ContenidosNube.Ubicacion2 ubicacion) throws JSONException, ParseException {

        List listaFrames = new ArrayList<>();

        for (int i = 0; i < arrayCampania.length(); i++) {
            final JSONObject jCampania = arrayCampania.getJSONObject(i);

            final Date inicio = app.media.DateUtils.parseStartOfDay(jCampania.getString("inicio"));
            final Date fin = app.media.DateUtils.parseEndOfDay(jCampania.getString("fin"));

            final JSONObject jImagen = jCampania.getJSONObject("imagen");
            final boolean isAnimated = jImagen.getBoolean("animada");
            final String imagen = jImagen.getString("src");

            final String url = jCampania.getString("url");

            // The Android specific link takes precedence over the generic one
            String urlandroid = url;
            // isNull is true both for an absent key and for a JSON null, so either case falls back
            // to the generic url.
            if (!jCampania.isNull("urlandroid")) {
                urlandroid = jCampania.getString("urlandroid");
            }

            // An absent patrocinio_metro defaults to true. When present it must be a boolean, or
            // getBoolean throws JSONException.
            boolean patrocinioMetro = true;
            if (jCampania.has("patrocinio_metro")) {
                final boolean patrocinado = jCampania.getBoolean("patrocinio_metro");
                patrocinioMetro = patrocinado;
            }

            final ArchivoPatrocinado frame = new ArchivoPatrocinado(inicio, fin, isAnimated, imagen, urlandroid, ubicacion, patrocinioMetro);

            listaFrames.add(frame);


        }

        return listaFrames;
    }

    public ContenidosNube parsePublicidad() throws JSONException, ParseException {
        // Stays null when json is empty, and that null is what ContenidosNube receives.
        Hashtable<ContenidosNube.Ubicacion2, List<ArchivoPatrocinado>> tablaContenidos = null;

        if ((json != null) && (json.length() > 0)) {
            tablaContenidos = new Hashtable<>();
            final JSONObject jNoticias = new JSONObject(json);
            final JSONObject jPublicidad = jNoticias.getJSONObject("publicidad");
            final JSONArray arrayCampaniaFaldon = jPublicidad.getJSONObject("faldon").getJSONArray("campania");
            // Both placements must exist, so a missing faldon or trayecto aborts the parse even if
            // the other one is valid.
            tablaContenidos.put(ContenidosNube.Ubicacion2.FALDON, parseCampanias(arrayCampaniaFaldon, ContenidosNube.Ubicacion2.FALDON));
            final JSONArray arrayCampaniaTrayecto = jPublicidad.getJSONObject("trayecto").getJSONArray("campania");
            tablaContenidos.put(ContenidosNube.Ubicacion2.TRAYECTO_RECOMENDADO, parseCampanias(arrayCampaniaTrayecto, ContenidosNube.Ubicacion2.TRAYECTO_RECOMENDADO));

        }
        final ContenidosNube cnube = new ContenidosNube(tablaContenidos);
        return cnube;
    }
}
