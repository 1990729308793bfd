package app.parser;

import app.json.JsonList;
import app.json.JsonMap;
import app.json.ParseException2;

import es.eltara.metroandroid.modelo.nube.ArchivoPatrocinado;
import es.eltara.metroandroid.modelo.nube.ContenidosNube;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * Parses sponsored content for the bottom banner and recommended-route slots.
 */
public class PublicidadParser {

    private String json;

    public PublicidadParser(String jsonString) {

        json = jsonString;
    }

    private List parseCampanias(JsonList arrayCampania, ContenidosNube.Ubicacion ubicacion) throws ParseException2, ParseException {

        List listaFrames = new ArrayList<>();

        for (int i = 0; i < arrayCampania.length(); i++) {
            final JsonMap jCampania = arrayCampania.getMap(i);

            // The start is taken at the start of its day and the end at the end of its day, so a
            // campaign covers both dates in full.
            final Date inicio = app.media.DateUtils.parseStartOfDay(jCampania.getString("inicio"));
            final Date fin = app.media.DateUtils.parseEndOfDay(jCampania.getString("fin"));

            final JsonMap jImagen = jCampania.getMap("imagen");
            final boolean isAnimated = jImagen.getBoolean("animada");
            final String imagen = jImagen.getString("src");

            final String url = jCampania.getString("url");

            // The Android specific link takes precedence over the generic one
            String urlandroid = url;
            if (!jCampania.isNull("urlandroid")) {
                urlandroid = jCampania.getString("urlandroid");
            }

            // A campaign counts as sponsored by default when patrocinio_metro is absent.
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

    /**
     * Empty json gives a ContenidosNube built with a null table.
     */
    public ContenidosNube parsePublicidad() throws ParseException2, ParseException {
        Hashtable<ContenidosNube.Ubicacion, List<ArchivoPatrocinado>> tablaContenidos = null;

        if ((json != null) && (json.length() > 0)) {
            tablaContenidos = new Hashtable<>();
            final JsonMap jNoticias = new JsonMap(json);
            final JsonMap jPublicidad = jNoticias.getMap("publicidad");
            // The publicidad, faldon and trayecto sections are all required. A missing one fails
            // the parse.
            final JsonList arrayCampaniaFaldon = jPublicidad.getMap("faldon").getList("campania");
            // Hashtable rejects null values; parseCampanias always returns a list, possibly empty.
            tablaContenidos.put(ContenidosNube.Ubicacion.FALDON, parseCampanias(arrayCampaniaFaldon, ContenidosNube.Ubicacion.FALDON));
            final JsonList arrayCampaniaTrayecto = jPublicidad.getMap("trayecto").getList("campania");
            tablaContenidos.put(ContenidosNube.Ubicacion.TRAYECTO_RECOMENDADO, parseCampanias(arrayCampaniaTrayecto, ContenidosNube.Ubicacion.TRAYECTO_RECOMENDADO));

        }
        final ContenidosNube cnube = new ContenidosNube(tablaContenidos);
        return cnube;
    }
}
