package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The sample network the app ships (res/raw/network.json and nuevo_lineas.json), read by the
 * stand-in server so that its replies name the same stations and lines as the app.
 */
class SampleNetwork {

    static class Station {
        int node;
        int idweb;
        String line;
        String idOcupacion;
        String name;
        double lat;
        double lon;
    }

    static class Line {
        String id;
        int idTel;
        String idRedAlDia;
        String idTrayecto;
        String idOcupacion;
        String name;
        String lname;
        String origen;
        String fin;
        boolean circular;
        String anden1;
        String anden2;
        final List<Station> stations = new ArrayList<>();
    }

    final Map<String, Line> lines = new LinkedHashMap<>();
    final List<Station> stations = new ArrayList<>();

    SampleNetwork(Path rawDir) throws IOException {
        JsonObject red = read(rawDir, "nuevo_lineas").getAsJsonObject("red");
        for (JsonElement e : red.getAsJsonObject("lineas").getAsJsonArray("linea")) {
            JsonObject o = e.getAsJsonObject();
            Line line = new Line();
            line.id = o.get("id").getAsString();
            line.idTel = o.get("idTel").getAsInt();
            line.idRedAlDia = line.id;
            line.idTrayecto = line.id;
            line.idOcupacion = text(o, "idOcupacion", "");
            line.name = o.get("name").getAsString();
            line.lname = text(o, "lname", line.name);
            line.origen = text(o, "origen", "");
            line.fin = text(o, "final", line.origen);
            line.circular = o.has("circular") && o.get("circular").getAsBoolean();
            line.anden1 = text(o, "tel_anden_1", line.fin);
            line.anden2 = text(o, "tel_anden_2", line.origen);
            lines.put(line.id, line);
        }
        for (JsonElement e : red.getAsJsonObject("tablalineas").getAsJsonArray("linea")) {
            JsonObject o = e.getAsJsonObject();
            Line line = lines.get(o.get("idA").getAsString());
            if (line != null) {
                line.idRedAlDia = o.get("idRedAlDia").getAsString();
            }
        }
        for (JsonElement e : red.getAsJsonObject("tablalineasCalculoMultimodal").getAsJsonArray("linea")) {
            JsonObject o = e.getAsJsonObject();
            Line line = lines.get(o.get("idA").getAsString());
            if (line != null) {
                line.idTrayecto = o.get("idTrayecto").getAsString();
            }
        }
        JsonArray list = read(rawDir, "network").getAsJsonObject("red").getAsJsonObject("estaciones").getAsJsonArray("estacion");
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            Station s = new Station();
            s.node = o.get("id").getAsInt();
            s.idweb = o.get("idweb").getAsInt();
            s.line = o.get("linea").getAsString();
            s.idOcupacion = text(o, "idOcupacion", "");
            s.name = o.get("name").getAsString();
            s.lat = o.get("lat").getAsDouble();
            s.lon = o.get("lon").getAsDouble();
            stations.add(s);
            Line line = lines.get(s.line);
            if (line != null) {
                line.stations.add(s);
            }
        }
    }

    private static JsonObject read(Path dir, String name) throws IOException {
        Path file = dir.resolve(name + ".json");
        if (!Files.exists(file)) {
            file = dir.resolve(name + ".txt");
        }
        return JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static String text(JsonObject o, String key, String fallback) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : fallback;
    }

    /** Every node (one per line) of the station with that web id. */
    List<Station> byIdweb(int idweb) {
        List<Station> found = new ArrayList<>();
        for (Station s : stations) {
            if (s.idweb == idweb) {
                found.add(s);
            }
        }
        return found;
    }

    Station nearest(double lat, double lon) {
        Station best = null;
        for (Station s : stations) {
            if (best == null || distance(lat, lon, s.lat, s.lon) < distance(lat, lon, best.lat, best.lon)) {
                best = s;
            }
        }
        return best;
    }

    /**
     * The station of the line whose occupancy ids, the line's and the station's, are segments of the
     * request path (the line and station the app put in its URL), or null.
     */
    Station stationInPath(String path) {
        List<String> segments = Arrays.asList(path.split("/"));
        for (Line line : lines.values()) {
            for (Station s : line.stations) {
                if (!line.idOcupacion.isEmpty() && !s.idOcupacion.isEmpty() && segments.containsAll(Arrays.asList(line.idOcupacion, s.idOcupacion))) {
                    return s;
                }
            }
        }
        return null;
    }

    Line lineByRedAlDia(String id) {
        for (Line line : lines.values()) {
            if (line.idRedAlDia.equals(id) || line.id.equals(id)) {
                return line;
            }
        }
        return null;
    }

    /** Metres between two points (haversine). */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
