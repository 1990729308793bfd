package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's train occupancy calls (both AFORO): the carousel of trains along one direction of
 * a line (form fields linea and via) and the journey statistics of the stations of a line for one
 * time of day (form fields direction, h and m). Computed from the sample network, the service rules
 * of servicio.json, the trains of carrusel.json and the clock.
 */
class OccupancyHandler {

    private final StubServer server;
    private final SampleNetwork network;
    private final JsonObject service;
    private final JsonObject trains;

    OccupancyHandler(StubServer server, SampleNetwork network, JsonObject service, Path data) throws IOException {
        this.server = server;
        this.network = network;
        this.service = service;
        this.trains = JsonParser.parseString(new String(Files.readAllBytes(data.resolve("carrusel.json")), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Whether the AFORO call is one of these two. */
    static boolean handles(Map<String, String> params) {
        return params.containsKey("via") || params.containsKey("h");
    }

    Object reply(String path, Map<String, String> params, LocalDateTime now, ZoneId zone) {
        return params.containsKey("via") ? carousel(params.get("linea"), Integer.parseInt(params.get("via")), now, zone)
                : journey(path, params.get("direction"), Integer.parseInt(params.get("h")));
    }

    /** Occupancy percent of the hour's profile, raised in the middle of the line and varied per car. */
    static int percent(JsonObject service, int hour, int index, int size, int spread) {
        int base = service.getAsJsonArray("ocupacionPorHora").get(hour).getAsInt();
        double middle = size <= 1 ? 1 : Math.sin(Math.PI * index / (size - 1));
        return Math.max(0, Math.min(100, (int) Math.round(base * (0.6 + 0.5 * middle)) + spread));
    }

    /**
     * Trains leave the first station of the direction every headway minutes from opening time and
     * take minutosEntreEstaciones between stations, stopping for the first half of each; via 1 runs
     * towards the line's origin (the network order reversed), via 2 towards its end. The nodes
     * alternate STATION and INTERSTATION, BUSY where a train is.
     */
    private JsonObject carousel(String lineId, int via, LocalDateTime now, ZoneId zone) {
        SampleNetwork.Line line = network.lines.get(lineId);
        JsonObject reply = new JsonObject();
        reply.addProperty("date", now.atZone(zone).toInstant().toEpochMilli());
        JsonArray circulation = new JsonArray();
        reply.add("circulation", circulation);
        if (line == null) {
            return reply;
        }
        JsonObject lineJson = new JsonObject();
        lineJson.addProperty("id", Integer.parseInt(line.id));
        lineJson.addProperty("name", line.lname);
        reply.add("line", lineJson);

        List<SampleNetwork.Station> stations = new ArrayList<>(line.stations);
        if (via == 1) {
            Collections.reverse(stations);
        }
        int size = stations.size();
        int between = service.get("minutosEntreEstaciones").getAsInt();
        JsonObject[] busy = new JsonObject[2 * size - 1];
        double minute = server.minutesOfService(now);
        if (minute >= 0) {
            int h = server.headway(line.id, now.getHour());
            for (int k = 0; k * h <= minute; k++) {
                double position = (minute - k * h) / between;
                if (position <= size - 1) {
                    int node = 2 * (int) position + (position - Math.floor(position) < 0.5 ? 0 : 1);
                    if (node < busy.length && busy[node] == null) {
                        busy[node] = train(line, k, node / 2, size, now.getHour());
                    }
                }
            }
        }
        for (int n = 0; n < 2 * size - 1; n++) {
            SampleNetwork.Station from = stations.get(n / 2);
            JsonObject node = new JsonObject();
            node.addProperty("order", n);
            node.addProperty("type", n % 2 == 0 ? "STATION" : "INTERSTATION");
            node.addProperty("status", busy[n] != null ? "BUSY" : "FREE");
            node.addProperty("via", via);
            if (n % 2 == 0) {
                JsonObject station = new JsonObject();
                station.addProperty("id", from.idweb);
                station.addProperty("name", from.name);
                JsonObject detail = new JsonObject();
                detail.addProperty("stationOrder", n / 2 + 1);
                detail.add("station", station);
                node.add("stationDetail", detail);
            } else {
                node.addProperty("originStationId", from.idweb);
                node.addProperty("destinationStationId", stations.get(n / 2 + 1).idweb);
            }
            if (busy[n] != null) {
                node.add("train", busy[n]);
            }
            circulation.add(node);
        }
        return reply;
    }

    private JsonObject train(SampleNetwork.Line line, int number, int index, int size, int hour) {
        JsonObject config = trains.getAsJsonObject("lineas").getAsJsonObject(line.id);
        int cars = config.get("coches").getAsInt();
        JsonObject train = new JsonObject();
        train.addProperty("name", String.valueOf(config.get("primerTren").getAsInt() + number));
        train.addProperty("series", config.get("serie").getAsString());
        JsonArray list = new JsonArray();
        for (int c = 1; c <= cars; c++) {
            int pct = percent(service, hour, index, size, (c * 7 + number * 13) % 21 - 10);
            JsonObject car = new JsonObject();
            car.addProperty("orderCar", c);
            car.addProperty("carOcupationState", pct < 40 ? "A" : pct < 75 ? "B" : "C");
            JsonObject name = new JsonObject();
            name.addProperty("name", config.get("serie").getAsString() + "-" + c);
            car.add("car", name);
            car.addProperty("carTemperature", Math.round((trains.get("temperaturaBase").getAsDouble() + pct / 25.0) * 10) / 10.0);
            car.addProperty("isCarTemperatureValid", true);
            car.addProperty("isCarOcupationValid", true);
            list.add(car);
        }
        train.add("cars", list);
        return train;
    }

    /**
     * The stations of the line from the station whose occupancy ids are in the request path (the line
     * and station the app put in its URL) on, in the order of the direction (DESC the network order,
     * ASC towards the line's origin, as the app names its platforms), each classed by the occupancy
     * of that hour at its place on the line; an unknown station gives no stations.
     */
    private JsonObject journey(String path, String direction, int hour) {
        SampleNetwork.Station from = network.stationInPath(path);
        JsonArray list = new JsonArray();
        if (from != null) {
            List<SampleNetwork.Station> stations = new ArrayList<>(network.lines.get(from.line).stations);
            if ("ASC".equals(direction)) {
                Collections.reverse(stations);
            }
            int first = stations.indexOf(from);
            for (int i = first; i < stations.size(); i++) {
                int pct = percent(service, hour, i, stations.size(), 0);
                JsonObject o = new JsonObject();
                o.addProperty("stationOrder", i - first + 1);
                JsonObject station = new JsonObject();
                station.addProperty("name", stations.get(i).name);
                o.add("station", station);
                JsonObject statistics = new JsonObject();
                statistics.addProperty("densityClassification", pct < 25 ? "A" : pct < 50 ? "B" : pct < 75 ? "C" : "D");
                JsonObject stats = new JsonObject();
                stats.add("statistics", statistics);
                o.add("stats", stats);
                list.add(o);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("stations", list);
        return reply;
    }
}
