/*
 * Station lookups over the network held in ServiceLocator: finding stations by name or matrix ID,
 * working out a station's matrix ID from the route graph, and listing travel directions per line.
 * It also asks a remote service whether a station is closed. Most lookups read
 * ServiceLocator.getInstance().getNetwork() directly, so the network must be loaded first.
 * getEstadoEstacion makes a synchronous request through ConnectionUtils and falls back to NORMAL
 * on any failure.
 */
package es.eltara.metroandroid.servicios;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.favorito.SentidoConexion;
import es.eltara.metroandroid.modelo.red.estaciones.Estacion;
import es.eltara.metroandroid.modelo.red.estaciones.NodoRuta;
import es.eltara.metroandroid.modelo.red.lineas.Linea;
import es.eltara.metroandroid.utils.ConnectionUtils;
import org.json.JSONObject;
import org.json.JSONException;
import app.model.ItemModel;
import app.network.NetworkInfo2;

import java.text.Collator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public abstract class StationUtils {

    /**
     * When no language is given, the app language picks ES for Spanish and EN for anything else.
     * The map also carries the user ID, SDK level, device model and platform.
     */
    public static HashMap buildRequestParams(Context context, String idioma) {
        HashMap params  = new HashMap();
        if (TextUtils.isEmpty(idioma)) {
            LocaleManager.Language language;
            language = LocaleManager.getLanguage(context);
            idioma = language.code.toUpperCase().equals("ES") ? "ES" : "EN";
        }

        params.put("user", RegistroHelper.getIdUsuario(context));
        params.put("version", "" + android.os.Build.VERSION.SDK_INT);
        params.put("phoneModel", android.os.Build.MODEL);
        params.put("aplica", "Android");
        params.put("IDIOMA", idioma);
        return params;
    }

    public static Estacion findEstacionByDescripcion(String query) {
        if (!TextUtils.isEmpty(query)) {
            // TERTIARY - 2 equals PRIMARY strength, so the Spanish collator treats names that
            // differ only in accents or case as equal, e.g. "opera" matches "Ópera". The first
            // match in network order wins, and an empty query returns null.
            Collator collador = Collator.getInstance(new Locale("ES", "es"));
            collador.setStrength(Collator.TERTIARY - 2);
            for (Estacion estacion : ServiceLocator.getInstance().getNetwork().getEstaciones()) {
                if (collador.equals(query, estacion.getDescripcion())) {
                    return estacion;
                }
            }
        }
        return null;
    }

    /**
     * Linear scan that derives each station's matrix ID from the graph until one matches. Passing
     * -1 returns the first station whose ID resolves to -1.
     */
    public static Estacion findEstacionById(int idMatriz) {
        for (Estacion estacion : ServiceLocator.getInstance().getNetwork().getEstaciones()) {
            if (getStationMatrixId(estacion) == idMatriz) {
                return estacion;
            }
        }
        return null;
    }

    /**
     * Only a JSON reply whose first InfoGeneralEstacionOutput entry has ESTADO exactly "Cerrada"
     * gives CERRADA. No network, an empty or "null" reply and parse errors all give NORMAL.
     */
    public static ItemModel.StationStatus getEstadoEstacion(Context context, Estacion estacion) {
        ItemModel.StationStatus stationStatus = ItemModel.StationStatus.NORMAL;
        String serviceResponse = fetchStationStatus(context, getStationMatrixId(estacion));
        if (!TextUtils.isEmpty(serviceResponse) && !serviceResponse.equalsIgnoreCase("null")) {
            try {
                String nombre = new JSONObject(serviceResponse).getJSONArray("InfoGeneralEstacionOutput").getJSONObject(0).getString("ESTADO");
                if (!TextUtils.isEmpty(nombre) && nombre.equals("Cerrada")) {
                    stationStatus = ItemModel.StationStatus.CERRADA;
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
                stationStatus = ItemModel.StationStatus.NORMAL;
            }
        }
        return stationStatus;
    }

    /**
     * With a special transfer list, the first non-null connection that has a graph node wins.
     * Otherwise the first connection is used as is. Both paths give -1 when no node is found.
     */
    private static int getFirstConnectionMatrixId(Estacion estacion) {
        int viaSiguiente;
        if (estacion.getEstacionesTransbordoEspecial() != null) {
            viaSiguiente = -1;
            for (String conexion : estacion.getConexiones()) {
                if (conexion == null) {
                    continue;
                }
                viaSiguiente = getMatrixIdForConnection(estacion, conexion);
                if (viaSiguiente != -1) {
                    break;
                }
            }
        } else {
            viaSiguiente = getMatrixIdForConnection(estacion, estacion.getConexiones().get(0));
        }
        return viaSiguiente;
    }

    /**
     * Asks the route graph for this station's node on one line, and returns -1 when there is none.
     */
    private static int getMatrixIdForConnection(Estacion estacion, String conexion) {
        NodoRuta nodoRuta = ServiceLocator.getInstance().getNetwork().getGrafo().getNodo(estacion.getId(), conexion);
        if (nodoRuta != null) {
            return nodoRuta.getIdMatriz();
        }
        return -1;
    }

    public static int getStationMatrixId(Estacion estacion) {
        // Si alguna conexión lleva a un nodo de matriz distinto del de la primera conexión, se usa el id de la estación;
        // si no, el nodo de la primera conexión cuando difiere del id de la estación.
        if (estacion != null) {
            List<String> conexiones = estacion.getConexiones();
            if (conexiones != null && conexiones.size() > 0) {
                int matrixId = estacion.getId();
                int firstConnectionMatrixId = getFirstConnectionMatrixId(estacion);
                boolean foundInteriorLinea = false;
                for (String conexion : estacion.getConexiones()) {
                    if (conexion == null) {
                        continue;
                    }
                    int loopConnectionMatrixId = getMatrixIdForConnection(estacion, conexion);
                    if (loopConnectionMatrixId != -1 && loopConnectionMatrixId != firstConnectionMatrixId) {
                        foundInteriorLinea = true;
                        break;
                    }
                }
                // Example: station 20 whose lines all map to node 35 gives 35, and if one line
                // maps to 35 and another to 36 it gives 20. When no connection has a node, the
                // first ID is -1 and differs from the station ID, so the result is -1. A null
                // station or a station with no connections also gives -1.
                if (foundInteriorLinea) {
                    return matrixId;
                } else if (matrixId != firstConnectionMatrixId) {
                    return firstConnectionMatrixId;
                } else {
                    return matrixId;
                }
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Resolves the station with the accent- and case-insensitive name match first. An empty or
     * unknown name gives -1.
     */
    public static int getStationMatrixIdByName(String descripcion) {
        if (!TextUtils.isEmpty(descripcion)) {
            Estacion estacion = findEstacionByDescripcion(descripcion);
            if (estacion != null) {
                return getStationMatrixId(estacion);
            }
        }
        return -1;
    }

    /**
     * The prefix comes from R.string.estacion and the check is case-sensitive. Null comes back
     * null and empty comes back empty; otherwise the result is trimmed whether or not the prefix
     * was found.
     */
    public static String removeStationPrefix(Context context, String stationName){
        if (!TextUtils.isEmpty(stationName)) {
            String prefixus = context.getString(R.string.estacion);
            if (stationName.startsWith(prefixus)) {
                return stationName.substring(prefixus.length()).trim();
            } else {
                return stationName.trim();
            }
        }
        return stationName;
    }


    // Recuperación de sentidos de conexión para cada estación
    public static List getSentidosConexion(Estacion estacion) {
        // Lines are visited in StationFilters order, and discarded lines and lines without a track
        // table are skipped. Directions whose name equals this station's own description are
        // dropped.
        List sentidosConexion = new ArrayList();
        List <String> conexiones = StationFilters.sortByLineaNumber(estacion.getConexiones());
        Linea linea;
        NetworkInfo2 network = ServiceLocator.getInstance().getNetwork();
        for (String idLinea : conexiones) {
            if (StationFilters.isLineaDiscarded(idLinea)) {
                continue;
            }
            linea = network.getLinea(idLinea);
            if (linea.getTablaVias() == null) {
                continue;
            }

            Set<Integer> keys = linea.getTablaVias().keySet();
            List sentidos = new ArrayList();
            String nombreSentido;
            for (Integer k : keys) {
                nombreSentido = linea.getTablaVias().get(k);
                if (!estacion.getDescripcion().equals(nombreSentido)) {
                    sentidos.add(new SentidoConexion (nombreSentido, linea.getId(), k));
                }
            }
            // On circular lines every entry is tagged with a platform. A single remaining
            // direction is duplicated as platforms 1 and 2. Otherwise track 1 becomes platform 1
            // and any other track platform 2, e.g. tracks 1 and 2 named A and B give "A - Andén 1"
            // and "B - Andén 2".
            if (linea.isCircular()) {
                if (sentidos.size() == 1) {
                    // Un único sentido: se añade una entrada por cada andén
                    SentidoConexion sentido = (SentidoConexion)sentidos.get(0);
                    sentidosConexion.add(new SentidoConexion(sentido.getSentido() + " - And\u00e9n 1", idLinea, 1));
                    sentidosConexion.add(new SentidoConexion(sentido.getSentido() + " - And\u00e9n 2", idLinea, 2));
                } else {
                    for (Object s : sentidos) {
                        SentidoConexion sentido = (SentidoConexion)s;
                        nombreSentido = sentido.getSentido();
                        // Añadir indicación de andén al sentido según su vía
                        nombreSentido += sentido.getVia() == 1 ? " - And\u00e9n 1" : " - And\u00e9n 2" ;
                        sentidosConexion.add(new SentidoConexion(nombreSentido, idLinea, sentido.getVia()));
                    }
                }
            } else {
                // Non-circular directions keep the track number taken directly from the table key.
                sentidosConexion.addAll(sentidos);
            }
        }
        return sentidosConexion;
    }

    /**
     * The prefix is added even if the name already has it, and a null name is appended as the text
     * "null".
     */
    public static String addStationPrefix(Context context, String stationName){
        String prefixus = context.getString(R.string.estacion);
        return new StringBuffer(prefixus).append(" ").append(stationName).toString();
    }

    /**
     * Rebuilds all directions of the origin and returns the track of the first name match, so on
     * circular lines the text must include the platform suffix. The two T4 airport spellings count
     * as the same name, and 0 means no match.
     */
    public static int getViaForSentido(Estacion origen, String sentido) {
        List sentidosConexion = getSentidosConexion(origen);
        if (sentidosConexion != null) {
            for (Object s : sentidosConexion) {
                SentidoConexion sentidoConexion = (SentidoConexion) s;
                if (sentidoConexion.getSentido().equals(sentido)) {
                    return sentidoConexion.getVia();
                } else if (isAeropuertoT4(sentidoConexion.getSentido()) && isAeropuertoT4(sentido)) {
                    return sentidoConexion.getVia();
                }
            }
        }
        return 0;
    }

    /**
     * Accepts "Aeropuerto T4" or "Aeropuerto T-4" anywhere in the name. Null or empty gives false.
     */
    public static boolean isAeropuertoT4(String nombre) {
        if (TextUtils.isEmpty(nombre)) {
            return false;
        }
        if (nombre.contains("Aeropuerto T4")) {
            return true;
        } else {
            return nombre.contains("Aeropuerto T-4");
        }
    }

    /**
     * Returns null when the network is unavailable. The URL is a fixed Base64-decoded base with
     * the matrix ID appended, sent with Spanish request parameters. Any exception is logged and
     * leaves null, which getEstadoEstacion treats as NORMAL.
     */
    private static String fetchStationStatus(Context context, int idMatriz) {
        String resultado = null;
        StringBuilder error;
        if (ConnectionUtils.isNetworkAvailable(context)) {
            String decoded = null;
            try {
                decoded = new String(Base64.decode("aHR0cHM6Ly9zZXJ2aWNpb3Ntb3ZpbGlkYWQubWV0cm9tYWRyaWQuZXMvQWNjZXNpYmlsaWRhZC9JbmZvR2VuZXJhbEVzdGFjaW9uUmVzdC9lc3RhY2lvbmVzLw==", Base64.DEFAULT), "ISO-8859-1");
                decoded += String.valueOf(idMatriz);
                resultado = ConnectionUtils.sendRequest(decoded, buildRequestParams(context, "ES"), context, "UTF-8", false, ConnectionUtils.ConnectionType.ACCESYTE);
            } catch (Exception e) {
                e.printStackTrace();
                error = new StringBuilder();
                error.append("Error en llamada a "). append(decoded).append(":").append(e.getMessage());
                Log.e(context.getPackageName(), error.toString());
            }
        }
        return resultado;
    }

    /**
     * Replaces the Spanish circular-line suffix sent by the server with the one of the app
     * language. A direction without that suffix is returned unchanged.
     */
    public static String translateDirection(Context context, String sentido) {
        // The Spanish suffix is always read from Spanish resources, then every occurrence is
        // replaced with the app-language text. With Spanish as the app language, the text comes
        // back the same.
        if (!TextUtils.isEmpty(sentido)) {
            String sufijoEspanol = ResourceUtils.getResourcesForLocale(context, new Locale("es"))
                    .getString(R.string.suffix_circular_line);
            if (sentido.contains(sufijoEspanol)) {
                return sentido.replace(sufijoEspanol,
                        ResourceUtils.getLocalizedString(context, R.string.suffix_circular_line));
            }
        }
        return sentido;
    }

    /**
     * True when the name is the description of a station of the network.
     */
    public static boolean isStationName(String nombre) {
        // Uses the same accent- and case-insensitive match as findEstacionByDescripcion, so null
        // or empty names give false.
        return findEstacionByDescripcion(nombre) != null;
    }
}
