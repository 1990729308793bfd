/*
 * Converts JSON responses from a routing service into the app's route model: a route summary,
 * graph nodes, an error, a station, and a list of step-by-step instructions. parseDirections
 * passes each instruction's text to parseSegment. parseSegment reads a three-character tag to
 * choose a metro, bus (EMT), Cercanías or walking parser. Each of these fills in step objects by
 * matching the text against the English or Spanish regular expressions in the static arrays. Every
 * pattern match goes through matchGroups, and the number of groups it returns tells each parser
 * which sentence form matched and where the stop id, name, exit or direction sits. The class holds
 * no mutable fields, only the constant pattern tables read by its static methods.
 */
package app.parser;

import android.text.TextUtils;

import app.network.NetworkInfo2;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import es.eltara.metroandroid.modelo.red.estaciones.Estacion;
import es.eltara.metroandroid.modelo.trayectos.Direccion;
import es.eltara.metroandroid.modelo.trayectos.ElementoRutaMultimodal;
import es.eltara.metroandroid.modelo.trayectos.ApiError;
import es.eltara.metroandroid.modelo.trayectos.OpcionesRuta;
import es.eltara.metroandroid.modelo.trayectos.ParadaRuta;
import es.eltara.metroandroid.modelo.trayectos.RutaMultimodal;
import es.eltara.metroandroid.servicios.LocaleManager;
import es.eltara.metroandroid.servicios.ServiceLocator;
import es.eltara.metroandroid.servicios.RouteBuilder;
import es.eltara.metroandroid.servicios.StationUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class DirectionsParser {
    /**
     * Ride instructions carry a line between $ signs followed by the direction. Through
     * matchGroups the first two patterns yield three groups (whole match, line, direction), while
     * the platform-change pattern yields two; parseMetroLine uses this size to tell them apart.
     */
    private static final String[] metroRidePatternsEs = {
            "#M#\\$(.+)\\$\\s*+Tome.+sentido ((.+)$)",
            "#M#\\$(.+)\\$\\s*+Haga transbordo.+sentido ((.+)$)",
            "(#M#\\$(.+)\\$\\s*+Cambie de andén)"};
    /**
     * English counterparts of the ride patterns, tried in the same order and giving the same group
     * counts.
     */
    private static final String[] metroRidePatternsEn = {
            "#M#\\$(.+)\\$\\s*+Take.+bound for ((.+)$)",
            "#M#\\$(.+)\\$\\s*+Change here.+bound for ((.+)$)",
            "(#M#\\$(.+)\\$\\s*+Change platform)"};
    /**
     * Without the optional %number% the entrance pattern yields three groups (whole, station,
     * exit); with it, five (whole, %n%, n, station, exit). The Spanish alight pattern yields four
     * because the Baje/Bájese alternation is captured, whereas the English one yields three.
     */
    private static final String[] metroEntrancePatternsEs = {
            "#M#(%(\\d+)%)?\\s*+Acceda a la estación (.+) a través del acceso ((.+)$)",
            "#M#%(\\d+)%\\s*+(Baje|Bájese) en la estación ((.+)$)"};
    private static final String[] metroEntrancePatternsEn = {
            "#M#(%(\\d+)%)?\\s*+Enter (.+) Station through entrance ((.+)$)",
            "#M#%(\\d+)%\\s*+Alight at ((.+)) Station"};
    /**
     * Each form is stop id then name in parentheses. The captured Diríjase/Vaya alternation adds a
     * group, so that form yields four groups and the others three, which are the two cases handled
     * in parseEmtStop.
     */
    private static final String[] emtStopPatternsEs = {
            "#E#\\s*+(Diríjase|Vaya) a la parada (.+) \\(((.+))\\)",
            "#E#\\s*+Bájese en la parada (.+) \\(((.+))\\)",
            "#E#\\s*+Realice transbordo en la parada (.+) \\(((.+))\\)"};
    private static final String[] emtStopPatternsEn = {
            "#E#\\s*+Go to stop (.+) \\(((.+))\\)",
            "#E#\\s*+Alight at stop (.+) \\(((.+))\\)",
            "#E#\\s*+Change at stop (.+) \\(((.+))\\)"};
    /**
     * Each pattern yields two groups: the whole match and the station name.
     */
    private static final String[] cercaniasStopPatternsEs = {
            "#C#\\s*+Acceda a la Estación de Cercanías ((.+)$)",
            "#C#\\s*+Bájese en la estación de Cercanías ((.+)$)"};
    private static final String[] cercaniasStopPatternsEn = {
            "#C#\\s*+Enter ((.+)) Cercanías Station",
            "#C#\\s*+Alight at ((.+)) Cercanías Station"};
    /**
     * Patterns are tried in order, so the station-specific forms must come before the catch-all
     * "Comience en"/"Finalice en" forms, which would also match "Comience en Estación de X" and
     * capture "Estación de X". Each pattern yields two groups.
     */
    private static final String[] endpointPatternsEs = {
            "Comience en Estación de ((.+)$)",
            "Finalice en Estación de Metro de ((.+\\s*)+)",
            "Salga por el acceso ((.+)$)",
            "Comience en ((.+\\s*)+)",
            "Finalice en ((.+\\s*)+)"};
    private static final String[] endpointPatternsEn = {
            "Start at ((.+)) Station",
            "Finish at ((.+)) Station",
            "Take exit ((.+)$)",
            "Start at ((.+\\s*)+)",
            "Finish at ((.+\\s*)+)"};
    /**
     * "Metro de " is listed before "Metro " so that "Metro de Sol" loses the whole prefix and
     * becomes "Sol" rather than "de Sol".
     */
    private static final String[] metroNamePrefixes = {"Metro de ", "Metro "};

    /**
     * Reads only the first entry of "directions". Returns null for null or empty input or an empty
     * array, and returns a route with no totals when "summary" is absent. A missing "directions"
     * key throws JSONException from getJSONArray.
     */
    public static RutaMultimodal parseRouteSummary(String json) throws JSONException {
        RutaMultimodal routeSummary = null;

        if (json != null && json.length() > 0) {
            JSONObject object = new JSONObject(json);
            JSONArray routeSummaries = object.getJSONArray("directions");

            if (routeSummaries != null) {
                if (routeSummaries.length() > 0) {
                    JSONObject routeSummaryObject = (JSONObject) routeSummaries.get(0);

                    if (routeSummaryObject != null) {
                        routeSummary = new RutaMultimodal();

                        JSONObject summary = routeSummaryObject.optJSONObject("summary");
                        if (summary != null) {
                            // getDouble throws if either total is missing or not numeric, so a
                            // partial summary aborts the whole parse.
                            routeSummary.setDistanciaTotal(summary.getDouble("totalLength"));
                            routeSummary.setTiempoTotal(summary.getDouble("totalTime"));
                        }
                    }
                }
            }
        }

        return routeSummary;
    }

    /**
     * Maps the service's station list to nodes of the app's network graph. Both "messages" and
     * "EstacionesTramo" must exist, because getJSONArray throws otherwise. Nodes are built only
     * when "messages" is empty, so any message yields null rather than a partial list.
     */
    public static java.util.List parseRouteNodes(String json) throws JSONException {
        java.util.List nodes = null;

        if (json != null && json.length() > 0) {
            JSONObject object = new JSONObject(json);

            JSONArray messages = object.getJSONArray("messages");
            JSONArray segments = object.getJSONArray("EstacionesTramo");
            if (messages != null && messages.length() == 0) {

                if (segments != null) {
                    if (segments.length() > 0) {
                        NetworkInfo2 networkInfo = ServiceLocator.getInstance().getNetwork();
                        JSONObject segment;
                        Estacion station;
                        int lineId;
                        String lineName;

                        nodes = new java.util.ArrayList();
                        for (int i = 0; i < segments.length(); ++i) {
                            segment = (JSONObject) segments.get(i);
                            // optInt gives 0 when "id_Numerica" is missing, so the lookup is then
                            // made with id 0.
                            station = StationUtils.findEstacionById(segment.optInt("id_Numerica"));

                            lineId = segment.optInt("id_lineaP");
                            // The numeric line id becomes a string key into the network's line
                            // correspondence map; for example, id_lineaP 10 is looked up as "10".
                            lineName = networkInfo.getCorrespondenciaLineas().get(String.valueOf(lineId));
                            // The graph node is chosen by both the station id and the line name,
                            // so the same station on another line gives a separate lookup.
                            nodes.add(networkInfo.getGrafo().getNodo(station.getId(), lineName));
                        }
                    }
                }
            }
        }

        return nodes;
    }

    /**
     * Returns null unless the top-level object has "error". When it is present, both "code" and
     * "message" are required, and a missing one throws JSONException.
     */
    public static ApiError parseError(String json) throws JSONException {
        ApiError error = null;

        if (json != null && json.length() > 0) {
            JSONObject object = new JSONObject(json);

            if (object.has("error")) {
                JSONObject errorObject = object.getJSONObject("error");
                error = new ApiError();

                error.setCode(errorObject.getInt("code"));
                error.setMessage(errorObject.getString("message"));
            }
        }

        return error;
    }

    /**
     * Builds the step list from the first entry of "directions". Returns null for empty input, an
     * empty array, or no features.
     */
    public static java.util.List parseDirections(String json, LocaleManager.Language language) throws JSONException {
        java.util.List directions = null;

        if (json != null && json.length() > 0) {
            JSONObject object = new JSONObject(json);
            JSONArray routeSummaries = object.getJSONArray("directions");

            if (routeSummaries != null) {
                if (routeSummaries.length() > 0) {
                    JSONObject routeSummaryObject = (JSONObject) routeSummaries.get(0);

                    if (routeSummaryObject != null) {
                        JSONArray features = routeSummaryObject.getJSONArray("features");

                        if (features != null) {
                            if (features.length() > 0) {
                                JSONObject feature, attributes;
                                java.util.List<ElementoRutaMultimodal> subDirections;
                                String compressedGeom, indicacion;
                                double time, length;
                                directions = new java.util.ArrayList();

                                // Features are processed in order, so the output keeps the
                                // service's step order, and one feature may expand into several
                                // steps.
                                for (int i = 0; i < features.length(); ++i) {
                                    feature = (JSONObject) features.get(i);

                                    // optString gives "" when the geometry is missing, so the
                                    // steps then carry an empty geometry string.
                                    compressedGeom = feature.optString("compressedGeometry");

                                    attributes = feature.optJSONObject("attributes");
                                    if (attributes != null) {
                                        // A missing "text" gives "", which parseSegment turns into
                                        // an empty list, so that feature contributes no steps.
                                        indicacion = attributes.optString("text");

                                        subDirections = parseSegment(indicacion, language);

                                        if (subDirections != null && subDirections.size() > 0) {
                                            // optDouble gives NaN when "time" or "length" is
                                            // missing.
                                            time = attributes.optDouble("time");
                                            length = attributes.optDouble("length");

                                            // Every step from one feature receives that feature's
                                            // time, length, geometry and raw text. A
                                            // Metro-to-Cercanías transfer that parses into two
                                            // steps therefore reports the same time and distance
                                            // twice.
                                            for (ElementoRutaMultimodal direccion : subDirections) {
                                                direccion.setTiempo(time);
                                                direccion.setDistancia(length);
                                                direccion.setGeometrias(compressedGeom);
                                                direccion.setIndicacion(indicacion);

                                                directions.add(direccion);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return directions;
    }

    /**
     * Reads the first feature of a station query. Returns null for empty input or no features;
     * otherwise it returns an Estacion with only the fields whose blocks are present.
     */
    public static Estacion parseStation(String json, LocaleManager.Language language) throws JSONException {
        Estacion station = null;

        if (json != null && json.length() > 0) {
            JSONObject object = new JSONObject(json);
            JSONArray features = object.getJSONArray("features");

            if (features != null) {
                if (features.length() > 0) {
                    JSONObject feature = (JSONObject) features.get(0);

                    if (feature != null) {
                        station = new Estacion();

                        JSONObject attributes = feature.optJSONObject("attributes");
                        if (attributes != null) {
                            String desc, descEn;

                            // "EstacionIngles" is read before the language check, so it is
                            // required in both languages and its absence throws; "Estacion" is
                            // read only for Spanish.
                            descEn = attributes.getString("EstacionIngles");
                            desc = (language == LocaleManager.Language.ESPANIOL) ? attributes.getString("Estacion") : descEn;

                            station.setDescripcion(desc);
                        }

                        JSONObject geometry = feature.optJSONObject("geometry");
                        if (geometry != null) {
                            // In the geometry, y is the latitude and x the longitude; missing
                            // coordinates become NaN through optDouble.
                            double latitude = geometry.optDouble("y");
                            double longitude = geometry.optDouble("x");

                            station.setLatitud(latitude);
                            station.setLongitud(longitude);
                        }
                    }
                }
            }
        }

        return station;
    }

    // The first three characters tag the transport mode of the instruction
    private static java.util.List<ElementoRutaMultimodal> parseSegment(String data, LocaleManager.Language language) {
        // The result is always a list, never null. It is empty when data is empty or when the mode
        // parser found nothing.
        java.util.List<ElementoRutaMultimodal> directions = new java.util.ArrayList<>();

        if (!TextUtils.isEmpty(data)) {
            java.util.List<ElementoRutaMultimodal> elements = null;
            String metadata = data.substring(0, 3);

            // Text without one of the three tags, such as "Start at ...", is treated as a walking
            // step.
            switch (metadata) {
                case "#C#":
                    elements = parseCercaniasSegment(data, language);
                    break;
                case "#E#":
                    elements = parseEmtSegment(data, language);
                    break;
                case "#M#":
                    elements = parseMetroSegment(data, language);
                    break;
                default:
                    elements = parseWalkSegment(data, language);
                    break;
            }

            if (elements != null && elements.size() > 0) directions.addAll(elements);
        }

        return directions;
    }

    /**
     * The transfer check runs first because a transfer sentence such as "#M#%12% Alight at X
     * Station, and follow the signs to access Y Cercanías Station " would also satisfy the plain
     * alight pattern and be read as a single stop. When no form matches, the result is an empty
     * list.
     */
    private static java.util.List<ElementoRutaMultimodal> parseMetroSegment(String data, LocaleManager.Language language) {
        java.util.List<ElementoRutaMultimodal> directions;

        // parseMetroToCercaniasTransfer returns null only when none of its forms matched, which is
        // the signal to fall back to the ride and stop parsers.
        directions = parseMetroToCercaniasTransfer(data, language);
        if (directions == null) {
            directions = new java.util.ArrayList<>();

            ElementoRutaMultimodal direccion;
            // Ride instructions are tried before stop instructions; if neither matches, nothing is
            // added.
            direccion = parseMetroLine(data, language);

            if (direccion == null) direccion = parseMetroStop(data, language);

            if (direccion != null) directions.add(direccion);
        }

        return directions;
    }

    /**
     * Tries the line form first, then the stop forms, and returns at most one element; the list is
     * empty when neither matches.
     */
    private static java.util.List<ElementoRutaMultimodal> parseEmtSegment(String data, LocaleManager.Language language) {
        java.util.List<ElementoRutaMultimodal> directions = new java.util.ArrayList<>();

        ElementoRutaMultimodal direccion;
        direccion = parseEmtLine(data, language);

        if (direccion == null) direccion = parseEmtStop(data, language);

        if (direccion != null) directions.add(direccion);

        return directions;
    }

    /**
     * Uses the same line-then-stop order as parseEmtSegment, for Cercanías instructions.
     */
    private static java.util.List<ElementoRutaMultimodal> parseCercaniasSegment(String data, LocaleManager.Language language) {
        java.util.List<ElementoRutaMultimodal> directions = new java.util.ArrayList<>();

        ElementoRutaMultimodal direccion;
        direccion = parseCercaniasLine(data, language);

        if (direccion == null) direccion = parseCercaniasStop(data, language);

        if (direccion != null) directions.add(direccion);

        return directions;
    }

    /**
     * Always returns exactly one walking element. Recognised start, finish and exit sentences give
     * a ParadaRuta; any other text gives a bare ElementoRutaMultimodal with no stop data.
     */
    private static java.util.List<ElementoRutaMultimodal> parseWalkSegment(String data, LocaleManager.Language language) {
        java.util.List<ElementoRutaMultimodal> directions = new java.util.ArrayList<>();
        ElementoRutaMultimodal direccion;
        java.util.List<String> matchingGroups = null;
        String[] patterns = endpointPatternsEn;

        if (language == LocaleManager.Language.ESPANIOL) patterns = endpointPatternsEs;

        for (String pattern : patterns) {
            matchingGroups = matchGroups(data, pattern);
            // The first match wins, so the order of the endpoint arrays decides which text is
            // captured.
            if (matchingGroups != null) break;
        }

        if (matchingGroups != null && matchingGroups.size() == 2) {
            direccion = new ParadaRuta(OpcionesRuta.ModoTransporte.PIE);

            ((ParadaRuta) direccion).setParadaIntermediaEnRuta(false);

            // Any text containing "acceso" or "exit" is taken as an exit instruction, and its
            // capture is stored as the exit instead of as a stop name.
            if (Pattern.compile("(.*)(acceso|exit)(.*)").matcher(data).find()) {
                ((ParadaRuta) direccion).setAcceso(matchingGroups.get(1));
            } else {
                String parada = matchingGroups.get(1);

                // Only Spanish names get their prefix stripped, and only the first matching prefix
                // is removed. For example, "Comience en Metro de Sol" falls through to the
                // catch-all pattern, captures "Metro de Sol", and is stored as "Sol".
                if (language == LocaleManager.Language.ESPANIOL) {
                    for (String prefix : metroNamePrefixes) {
                        if (parada.startsWith(prefix)) {
                            parada = parada.substring(prefix.length());
                            break;
                        }
                    }
                }

                ((ParadaRuta) direccion).setNombreParada(parada);
            }
        } else {
            direccion = new ElementoRutaMultimodal(OpcionesRuta.ModoTransporte.PIE);
        }

        directions.add(direccion);

        return directions;
    }

    /**
     * Returns null when no pattern matches; a matched Cercanías station is marked as an
     * intermediate stop.
     */
    private static ElementoRutaMultimodal parseCercaniasStop(String data, LocaleManager.Language language) {
        ElementoRutaMultimodal parada = null;
        String[] patterns = cercaniasStopPatternsEn;

        if (language == LocaleManager.Language.ESPANIOL) patterns = cercaniasStopPatternsEs;

        java.util.List<String> matchingGroups = null;

        for (String pattern : patterns) {
            matchingGroups = matchGroups(data, pattern);
            if (matchingGroups != null) break;
        }

        if (matchingGroups != null) {
            // Both patterns yield two groups, the whole match and the station name, so index 1 is
            // the name.
            if (matchingGroups.size() == 2) {
                parada = new ParadaRuta(OpcionesRuta.ModoTransporte.CERCANIAS);
                ((ParadaRuta) parada).setParadaIntermediaEnRuta(true);

                ((ParadaRuta) parada).setNombreParada(matchingGroups.get(1));
            }
        }

        return parada;
    }

    /**
     * Uses one pattern per language and keeps the captured line identifier as text, without
     * further conversion.
     */
    private static ElementoRutaMultimodal parseCercaniasLine(String data, LocaleManager.Language language) {
        ElementoRutaMultimodal direccion = null;
        java.util.List<String> matchingGroups;
        String pattern = "#C#\\s*+Go to platform for Line ((.+)$)";

        if (language == LocaleManager.Language.ESPANIOL)
            pattern = "#C#\\s*+Diríjase al andén de la línea ((.+)$)";

        matchingGroups = matchGroups(data, pattern);

        if (matchingGroups != null) {
            if (matchingGroups.size() == 2) {
                direccion = new Direccion(OpcionesRuta.ModoTransporte.CERCANIAS);

                ((Direccion) direccion).setIdLinea(matchingGroups.get(1));
            }
        }

        return direccion;
    }

    /**
     * Returns null when no EMT stop pattern matches; matched stops are marked as intermediate.
     */
    private static ElementoRutaMultimodal parseEmtStop(String data, LocaleManager.Language language) {
        ElementoRutaMultimodal parada = null;
        String[] patterns = emtStopPatternsEn;

        if (language == LocaleManager.Language.ESPANIOL) patterns = emtStopPatternsEs;

        java.util.List<String> matchingGroups = null;

        for (String pattern : patterns) {
            matchingGroups = matchGroups(data, pattern);
            if (matchingGroups != null) break;
        }

        if (matchingGroups != null) {
            if (matchingGroups.size() >= 3) {
                parada = new ParadaRuta(OpcionesRuta.ModoTransporte.EMT);
                ((ParadaRuta) parada).setParadaIntermediaEnRuta(true);

                // Size 3 comes from forms without a captured verb, with the id at 1 and the name
                // at 2. Size 4 comes from the Spanish Diríjase/Vaya form. For example, "#E# Vaya a
                // la parada 123 (Plaza)" gives [whole, "Vaya", "123", "Plaza"].
                switch (matchingGroups.size()) {
                    case 3:
                        ((ParadaRuta) parada).setIdParada(matchingGroups.get(1));
                        ((ParadaRuta) parada).setNombreParada(matchingGroups.get(2));
                        break;
                    case 4:
                        ((ParadaRuta) parada).setIdParada(matchingGroups.get(2));
                        ((ParadaRuta) parada).setNombreParada(matchingGroups.get(3));
                        break;
                }
            }
        }

        return parada;
    }

    /**
     * Returns null when the text is not a "take line" instruction; otherwise it returns a
     * Direccion holding the text after the phrase as the line id.
     */
    private static ElementoRutaMultimodal parseEmtLine(String data, LocaleManager.Language language) {
        ElementoRutaMultimodal direccion = null;
        java.util.List<String> matchingGroups;
        String pattern = "#E#\\s*+Take line ((.+)$)";

        if (language == LocaleManager.Language.ESPANIOL) pattern = "#E#\\s*+Tome la línea ((.+)$)";
        matchingGroups = matchGroups(data, pattern);

        if (matchingGroups != null) {
            if (matchingGroups.size() == 2) {
                direccion = new Direccion(OpcionesRuta.ModoTransporte.EMT);

                ((Direccion) direccion).setIdLinea(matchingGroups.get(1));
            }
        }

        return direccion;
    }

    /**
     * Returns null when no entrance or alight pattern matches. The size of the group list selects
     * which indexes hold the id, name and exit.
     */
    private static ElementoRutaMultimodal parseMetroStop(String data, LocaleManager.Language language) {
        ElementoRutaMultimodal parada = null;
        java.util.List<String> matchingGroups = null;
        String[] patterns = metroEntrancePatternsEn;

        if (language == LocaleManager.Language.ESPANIOL) patterns = metroEntrancePatternsEs;

        for (String pattern : patterns) {
            matchingGroups = matchGroups(data, pattern);
            if (matchingGroups != null) break;
        }

        if (matchingGroups != null) {
            if (matchingGroups.size() >= 3) {
                parada = new ParadaRuta(OpcionesRuta.ModoTransporte.METRO);

                switch (matchingGroups.size()) {
                    case 3: // Mensaje sencillo
                        ((ParadaRuta) parada).setParadaIntermediaEnRuta(true);

                        // With three groups, the text matched either the entrance form without a
                        // number (station, exit) or an alight form (id, name); re-running
                        // patterns[0] tells them apart. For example, "#M# Enter Sol Station
                        // through entrance 2" gives [whole, "Sol", "2"].
                        if (Pattern.compile(patterns[0]).matcher(data).find()) {
                            ((ParadaRuta) parada).setNombreParada(matchingGroups.get(1));
                            ((ParadaRuta) parada).setAcceso(matchingGroups.get(2));
                        } else {
                            ((ParadaRuta) parada).setIdParada(matchingGroups.get(1));
                            ((ParadaRuta) parada).setNombreParada(matchingGroups.get(2));
                        }
                        break;
                    // Only the Spanish alight form gives four groups; index 2 holds the captured
                    // Baje/Bájese verb, so the name is at 3.
                    case 4: // Mensaje sin acceso a salida
                        ((ParadaRuta) parada).setParadaIntermediaEnRuta(true);

                        ((ParadaRuta) parada).setIdParada(matchingGroups.get(1));
                        ((ParadaRuta) parada).setNombreParada(matchingGroups.get(3));
                        break;
                    // The entrance form with %n%: index 1 is the "%n%" wrapper, so the bare number
                    // is at 2.
                    case 5: // Mensaje con número de acceso a salida
                        ((ParadaRuta) parada).setParadaIntermediaEnRuta(true);

                        ((ParadaRuta) parada).setIdParada(matchingGroups.get(2));
                        ((ParadaRuta) parada).setNombreParada(matchingGroups.get(3));
                        ((ParadaRuta) parada).setAcceso(matchingGroups.get(4));
                        break;
                }
            }
        }

        return parada;
    }

    /**
     * Returns null when no ride pattern matches. With three groups, the $-delimited line text is
     * converted through RouteBuilder.getLineaCorrespondencia and the text after "bound
     * for"/"sentido" becomes the direction. With two groups, the platform-change form sets only
     * the change-of-platform flag.
     */
    private static ElementoRutaMultimodal parseMetroLine(String data, LocaleManager.Language language) {
        ElementoRutaMultimodal direccion = null;
        java.util.List<String> matchingGroups = null;
        String[] patterns = metroRidePatternsEn;

        if (language == LocaleManager.Language.ESPANIOL) patterns = metroRidePatternsEs;

        for (String pattern : patterns) {
            matchingGroups = matchGroups(data, pattern);
            if (matchingGroups != null) break;
        }

        if (matchingGroups != null) {
            direccion = new Direccion(OpcionesRuta.ModoTransporte.METRO);

            if (matchingGroups.size() == 3) {
                ((Direccion) direccion).setIdLinea(RouteBuilder.getLineaCorrespondencia(matchingGroups.get(1)));
                ((Direccion) direccion).setSentido(matchingGroups.get(2));
            } else {
                ((Direccion) direccion).setCambioAnden(true);
            }
        }

        return direccion;
    }

    /**
     * Tries three sentence forms in turn: a Metro alight leading to a Cercanías station (two
     * stops), walking into a Metro station and riding a line (a stop plus a ride), and walking
     * into a Metro station (one stop). It returns null, not an empty list, when none match.
     */
    private static java.util.List<ElementoRutaMultimodal> parseMetroToCercaniasTransfer(String data, LocaleManager.Language language) {
        java.util.List<ElementoRutaMultimodal> directions = null;
        java.util.List<String> matchingGroups;
        String pattern = "#M#%(\\d+)%\\s*+Alight at (.+) Station, and follow the signs to access ((.+)) Cercanías Station ";

        if (language == LocaleManager.Language.ESPANIOL) {
            pattern = "#M#%(\\d+)%\\s*+Baje en la estación (.+) y siga las indicaciones para acceder a la estación de Cercanías ((.+))";
        }
        matchingGroups = matchGroups(data, pattern);

        // The four groups are the whole match, stop id, Metro station name and Cercanías station
        // name.
        if (matchingGroups != null && matchingGroups.size() == 4) {
            ElementoRutaMultimodal paradaMetro = new ParadaRuta(OpcionesRuta.ModoTransporte.METRO);
            ElementoRutaMultimodal paradaCercanias;

            ((ParadaRuta) paradaMetro).setIdParada(matchingGroups.get(1));
            ((ParadaRuta) paradaMetro).setNombreParada(matchingGroups.get(2));
            ((ParadaRuta) paradaMetro).setParadaIntermediaEnRuta(true);

            paradaCercanias = new ParadaRuta(OpcionesRuta.ModoTransporte.CERCANIAS);

            ((ParadaRuta) paradaCercanias).setNombreParada(matchingGroups.get(3));
            ((ParadaRuta) paradaCercanias).setParadaIntermediaEnRuta(true);

            directions = new java.util.ArrayList<>();
            directions.add(paradaMetro);
            directions.add(paradaCercanias);
        } else {
            // This form has the line between $ signs, then the station name, then the direction,
            // giving four groups: whole, line, station, direction.
            pattern = "#M#\\$(.+)\\$\\s*+" +
                    "Follow the signs to access (.+) Metro Station,.+bound for ((.+)$)";

            if (language == LocaleManager.Language.ESPANIOL) {
                pattern = "#M#\\$(.+)\\$\\s*+" +
                        "Siga las indicaciones para acceder a la estación de Metro (.+), y coja .+sentido ((.+)$)";
            }

            matchingGroups = matchGroups(data, pattern);

            if (matchingGroups != null && matchingGroups.size() == 4) {
                ElementoRutaMultimodal paradaMetro = new ParadaRuta(OpcionesRuta.ModoTransporte.METRO);
                ElementoRutaMultimodal direccion;

                ((ParadaRuta) paradaMetro).setNombreParada(matchingGroups.get(2));
                ((ParadaRuta) paradaMetro).setParadaIntermediaEnRuta(true);

                // The ride is marked explicitly as not being a platform change, unlike the
                // two-group form handled in parseMetroLine.
                direccion = new Direccion(OpcionesRuta.ModoTransporte.METRO);

                ((Direccion) direccion).setIdLinea(
                        RouteBuilder.getLineaCorrespondencia(matchingGroups.get(1)));
                ((Direccion) direccion).setSentido(matchingGroups.get(3));
                ((Direccion) direccion).setCambioAnden(false);

                directions = new java.util.ArrayList<>();
                directions.add(paradaMetro);
                directions.add(direccion);
            } else {
                // Last form, a plain walk into a Metro station, which yields two groups: the whole
                // match and the station name.
                pattern = "#M#\\s*+Follow the signs to access ((.+)) Metro Station";

                if (language == LocaleManager.Language.ESPANIOL) {
                    pattern = "#M#\\s*+Siga las indicaciones para acceder a la estación de Metro ((.+))";
                }

                matchingGroups = matchGroups(data, pattern);

                if (matchingGroups != null) {
                    if (matchingGroups.size() == 2) {
                        ElementoRutaMultimodal paradaMetro = new ParadaRuta(OpcionesRuta.ModoTransporte.METRO);

                        ((ParadaRuta) paradaMetro).setNombreParada(matchingGroups.get(1));
                        ((ParadaRuta) paradaMetro).setParadaIntermediaEnRuta(true);

                        directions = new java.util.ArrayList<>();
                        directions.add(paradaMetro);
                    }
                }
            }
        }

        return directions;
    }

    // Collects the trimmed non-null groups from the whole match (group 0) up to, but excluding, the last group
    private static java.util.List<String> matchGroups(String data, String pattern) {
        // groupCount excludes group 0 and the loop starts at 0, so the list begins with the whole
        // match and leaves out the last group. Most patterns wrap their final capture in an extra
        // pair of parentheses so that this last group is the same text as the one before it.
        // Returns null when find locates no match anywhere in data.
        java.util.List<String> groups = null;
        Pattern pattern2Match = Pattern.compile(pattern);
        Matcher matcher = pattern2Match.matcher(data);

        if (matcher.find()) {
            groups = new java.util.ArrayList<>();

            int maxGroups = matcher.groupCount();
            for (int i = 0; i < maxGroups; ++i) {
                if (matcher.group(i) != null) groups.add(matcher.group(i).trim());
            }
        }

        return groups;
    }
}
