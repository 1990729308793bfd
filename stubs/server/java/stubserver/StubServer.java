package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Clock;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's servers (arrival boards, line status, station equipment, occupancy,
 * route calculation, walking directions, notices, alerts and news, the file server and the
 * card-balance service). It computes each reply from the small files in stubs/server/data and
 * the sample network the app ships (src/main/res/raw). The app's ConnectionUtils sends every
 * request here when the system property metro.server holds this server's address; the calls are
 * told apart by the X-Connection-Type header the app sends, by their form fields and query
 * parameters, and by the file names asked for.
 */
public class StubServer {

    public static final String PROPERTY = "metro.server";
    private static final String TYPE_HEADER = "X-Connection-Type";

    private static StubServer running;
    private static Clock clock = Clock.systemDefaultZone();

    private final HttpServer http;
    private final String baseUrl;
    private final Path data;
    private final SampleNetwork network;
    private final JsonObject service;

    // State kept while the server runs: users (registration key -> user id), alerts per user,
    // notices as they are sent, news subscribers; the card balance calls keep their sessions.
    private final Map<String, String> users = new HashMap<>();
    private final Map<String, Map<String, String>> alerts = new HashMap<>();
    private final Map<String, Boolean> alertsEnabled = new HashMap<>();
    private final List<Map<String, String>> avisos = new ArrayList<>();
    private final List<Map<String, String>> logs = new ArrayList<>();
    private final List<String> preRegistered = new ArrayList<>();
    private final BalanceHandler balance = new BalanceHandler();
    private int nextUser = 6000;
    private int nextAlert = 100;
    private int nextAviso = 1;

    private StubServer(int port, Path data, Path raw) throws IOException {
        this.data = data;
        this.network = new SampleNetwork(raw);
        this.service = json("servicio.json");
        JsonObject seed = json("usuarios.json");
        for (JsonElement e : seed.getAsJsonArray("usuarios")) {
            users.put(e.getAsJsonObject().get("clave").getAsString(), e.getAsJsonObject().get("iduser").getAsString());
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /**
     * Starts the server once on a free loopback port, points the app at it (metro.server) and
     * returns its base URL.
     */
    public static synchronized String start() throws IOException {
        if (running == null) {
            running = new StubServer(0, findDir("stubs/server/data"), findDir("src/main/res/raw"));
        }
        System.setProperty(PROPERTY, running.baseUrl);
        return running.baseUrl;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running = null;
        }
        System.clearProperty(PROPERTY);
    }

    /** The clock the arrival times, occupancy and notice states are computed from. */
    public static void setClock(Clock newClock) {
        clock = newClock;
    }

    /** java -cp ... stubserver.StubServer [port] */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        StubServer server = new StubServer(port, findDir("stubs/server/data"), findDir("src/main/res/raw"));
        System.out.println("Servidor sustituto en " + server.baseUrl + " (arranque la app con -D" + PROPERTY + "=" + server.baseUrl + ")");
    }

    private static Path findDir(String relative) {
        Path dir = Paths.get(System.getProperty("user.dir")).toAbsolutePath();
        while (dir != null && !Files.isDirectory(dir.resolve(relative))) {
            dir = dir.getParent();
        }
        return dir == null ? Paths.get(relative) : dir.resolve(relative);
    }

    private JsonObject json(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(data.resolve(name)), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            String charset = "UTF-8";
            if (contentType != null && contentType.contains("charset=")) {
                charset = contentType.substring(contentType.indexOf("charset=") + 8).trim();
            }
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery(), "UTF-8");
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst(TYPE_HEADER);
            if (path.contains("/middlelat/")) {
                balance.cardReading(exchange, path, new String(body, StandardCharsets.UTF_8), data);
                return;
            }
            if (type == null && "GET".equals(exchange.getRequestMethod())) {
                // Pages and images the app opens by URL (news, banners) come without the header.
                file(exchange, path.substring(path.lastIndexOf('/') + 1));
                return;
            }
            if (type == null) {
                send(exchange, 400, "text/plain", "Falta la cabecera " + TYPE_HEADER, charset);
                return;
            }
            Map<String, String> params = contentType != null && contentType.startsWith("application/x-www-form-urlencoded")
                    ? form(new String(body, charset), charset) : new HashMap<>();
            Object reply;
            synchronized (this) {
                switch (type) {
                    case "TELEINDICADORES":
                        reply = arrivals(lastNumber(path));
                        break;
                    case "CALCULO_TRAYECTO":
                        if (!authorized(exchange.getRequestHeaders().getFirst("Authorization"))) {
                            send(exchange, 401, "text/plain", "No autorizado", charset);
                            return;
                        }
                        reply = lineStatus("en".equals(params.get("language")));
                        break;
                    case "ACCESYTE":
                        reply = station(lastNumber(path));
                        break;
                    case "AFORO":
                        reply = params.containsKey("id_numerica") ? occupancy(Integer.parseInt(params.get("id_numerica"))) : OccupancyHandler.handles(params) ? new OccupancyHandler(this, network, service, data).reply(path, params, now(), clock.getZone()) : statistics(path);
                        break;
                    case "CALCULO_TRAYECTO_MULTIMODAL":
                        reply = multimodal(path, query, params, "POST".equals(exchange.getRequestMethod()));
                        break;
                    case "NOTIFICACIONES":
                        reply = notifications(params);
                        break;
                    case "CONSULTA_SALDO":
                        reply = balance.byNumber(params.get("TTPNumber"), data);
                        break;
                    case "FICHEROS_SERVIDOR":
                        file(exchange, path.substring(path.lastIndexOf('/') + 1));
                        return;
                    default:
                        send(exchange, 400, "text/plain", "Tipo desconocido " + type, charset);
                        return;
                }
            }
            send(exchange, 200, "application/json", new Gson().toJson(reply), charset);
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e), "UTF-8");
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> form(String text, String charset) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(key, charset), URLDecoder.decode(value, charset));
            }
        }
        return map;
    }

    private static void send(HttpExchange exchange, int code, String type, String text, String charset) throws IOException {
        send(exchange, code, type + "; charset=" + charset, text.getBytes(charset));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The last number in the path (the station id the app appends or puts in the URL). */
    private static int lastNumber(String path) {
        Matcher m = Pattern.compile("(\\d+)").matcher(path);
        int found = -1;
        while (m.find()) {
            found = Integer.parseInt(m.group(1));
        }
        return found;
    }

    private LocalDateTime now() {
        return LocalDateTime.now(clock);
    }

    // ---------------------------------------------------------------- arrivals

    /** Minutes since the network opened today, or -1 while it is closed. */
    double minutesOfService(LocalDateTime now) {
        LocalTime open = LocalTime.parse(service.get("apertura").getAsString());
        LocalTime close = LocalTime.parse(service.get("cierre").getAsString());
        double minute = now.toLocalTime().toSecondOfDay() / 60.0;
        double opening = open.toSecondOfDay() / 60.0;
        double closing = close.toSecondOfDay() / 60.0;
        if (closing <= opening) {
            closing += 24 * 60;
            if (minute < opening) {
                minute += 24 * 60;
            }
        }
        return minute >= opening && minute < closing ? minute - opening : -1;
    }

    int headway(String line, int hour) {
        boolean peak = false;
        for (JsonElement range : service.getAsJsonArray("horasPunta")) {
            JsonArray r = range.getAsJsonArray();
            peak |= hour >= r.get(0).getAsInt() && hour < r.get(1).getAsInt();
        }
        JsonObject rule = service.getAsJsonObject("frecuencia").getAsJsonObject(line);
        return rule == null ? 10 : rule.get(peak ? "punta" : "valle").getAsInt();
    }

    /**
     * Trains leave each terminus every headway minutes from opening time and take a fixed time
     * between stations; the board shows the wait for the next two on each platform.
     */
    private JsonObject arrivals(int idweb) {
        JsonArray list = new JsonArray();
        LocalDateTime now = now();
        double minute = minutesOfService(now);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSz");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String issued = format.format(Date.from(now.atZone(clock.getZone()).toInstant()));
        int between = service.get("minutosEntreEstaciones").getAsInt();
        for (SampleNetwork.Station station : network.byIdweb(idweb)) {
            SampleNetwork.Line line = network.lines.get(station.line);
            if (line == null || minute < 0) {
                continue;
            }
            int index = line.stations.indexOf(station);
            int size = line.stations.size();
            for (int anden = 1; anden <= 2; anden++) {
                int position = anden == 1 ? index : size - 1 - index;
                if (!line.circular && position == size - 1) {
                    continue;
                }
                int h = headway(line.id, now.getHour());
                double wait = ((position * between - minute) % h + h) % h;
                int next = (int) Math.ceil(wait);
                JsonObject o = new JsonObject();
                o.addProperty("linea", line.idTel);
                o.addProperty("nombreli", line.name);
                o.addProperty("estaciontel", station.idweb);
                o.addProperty("idnumerica", station.idweb);
                o.addProperty("nombreest", station.name);
                o.addProperty("anden", anden);
                o.addProperty("sentido", anden == 1 ? line.anden1 : line.anden2);
                o.addProperty("proximo", next);
                o.addProperty("siguiente", next + h);
                o.addProperty("fechaHoraEmisionPrevision", issued);
                o.addProperty("fechaHoraRegistro", issued);
                list.add(o);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("Vtelindicadores", list);
        return reply;
    }

    // ---------------------------------------------------------------- line status

    private boolean authorized(String header) {
        if (header == null || !header.startsWith("Basic ")) {
            return false;
        }
        try {
            JsonObject api = json("usuarios.json").getAsJsonObject("api");
            String given = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8);
            return given.equals(api.get("user").getAsString() + ":" + api.get("password").getAsString());
        } catch (IOException e) {
            return false;
        }
    }

    /** Every line of the network, with the situations of the status file or a normal service. */
    private JsonObject lineStatus(boolean english) throws IOException {
        JsonObject status = json("estado_lineas.json");
        JsonObject normal = status.getAsJsonObject("normal");
        JsonArray lines = new JsonArray();
        for (SampleNetwork.Line line : network.lines.values()) {
            JsonObject entry = status.getAsJsonObject(line.id);
            JsonArray situations = new JsonArray();
            String light = "verde";
            if (entry != null) {
                light = entry.get("Semaforo").getAsString();
                for (JsonElement e : entry.getAsJsonArray("Situaciones")) {
                    situations.add(situation(e.getAsJsonObject(), english));
                }
            } else {
                JsonObject s = normal.deepCopy();
                s.addProperty("Semaforo", light);
                situations.add(situation(s, english));
            }
            JsonObject o = new JsonObject();
            o.addProperty("Linea", line.idRedAlDia);
            o.addProperty("Semaforo", light);
            JsonObject holder = new JsonObject();
            holder.add("Situacion", situations);
            o.add("Situaciones", holder);
            lines.add(o);
        }
        JsonObject reply = new JsonObject();
        reply.add("Lineas", lines);
        return reply;
    }

    private static JsonObject situation(JsonObject source, boolean english) {
        JsonObject s = source.deepCopy();
        if (s.has("Descripcion_en")) {
            if (english) {
                s.add("Descripcion", s.get("Descripcion_en"));
            }
            s.remove("Descripcion_en");
        }
        return s;
    }

    // ---------------------------------------------------------------- station status and equipment

    /**
     * One reply for both station calls: the general state (ESTADO Cerrada/Abierta), the state
     * code and the equipment of the station in the data file.
     */
    private JsonObject station(int idweb) throws IOException {
        JsonObject stations = json("estaciones.json");
        boolean closed = contains(stations.getAsJsonArray("cerradas"), idweb);
        int code = closed ? 1 : contains(stations.getAsJsonArray("sinInstalaciones"), idweb) ? 3 : 0;
        JsonObject reply = new JsonObject();
        JsonArray info = new JsonArray();
        JsonObject general = new JsonObject();
        general.addProperty("ESTADO", closed ? "Cerrada" : "Abierta");
        info.add(general);
        reply.add("InfoGeneralEstacionOutput", info);
        reply.addProperty("EstadoEstacion", code);
        JsonArray equipment = new JsonArray();
        JsonArray listed = stations.getAsJsonObject("equipos").getAsJsonArray(String.valueOf(idweb));
        if (listed != null && code == 0) {
            for (JsonElement e : listed) {
                JsonObject o = e.getAsJsonObject().deepCopy();
                o.addProperty("ID_NUMERICA", idweb);
                equipment.add(o);
            }
        }
        reply.add("ElementosEstacionOutput", equipment);
        return reply;
    }

    private static boolean contains(JsonArray array, int value) {
        for (JsonElement e : array) {
            if (e.getAsInt() == value) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- occupancy

    private int occupancyPercent(LocalDateTime time) {
        JsonArray byHour = service.getAsJsonArray("ocupacionPorHora");
        int from = byHour.get(time.getHour()).getAsInt();
        int to = byHour.get((time.getHour() + 1) % 24).getAsInt();
        return from + (to - from) * time.getMinute() / 60;
    }

    /**
     * The station's crowd control: the current quarter of an hour first, then the last two hours;
     * a closed station reports estado 1.
     */
    private JsonArray occupancy(int idweb) throws IOException {
        boolean closed = contains(json("estaciones.json").getAsJsonArray("cerradas"), idweb);
        int capacity = service.get("capacidadEstacion").getAsInt();
        LocalDateTime now = now();
        LocalDateTime slot = now.withSecond(0).withNano(0).withMinute(now.getMinute() / 15 * 15);
        JsonArray reply = new JsonArray();
        for (int i = 0; i <= 8; i++) {
            LocalDateTime start = slot.minusMinutes(15L * i);
            int percent = occupancyPercent(start);
            JsonObject o = new JsonObject();
            o.addProperty("estado", closed ? 1 : 0);
            o.addProperty("aforo", capacity);
            o.addProperty("pasos", capacity * percent / 100);
            o.addProperty("tramoHorario", start.atZone(clock.getZone()).toInstant().toEpochMilli());
            o.addProperty("tramoHorarioFin", start.plusMinutes(15).atZone(clock.getZone()).toInstant().toEpochMilli());
            o.addProperty("aplicaConteo", 1);
            reply.add(o);
        }
        return reply;
    }

    private static String density(int percent) {
        return percent < 25 ? "A" : percent < 50 ? "B" : percent < 75 ? "C" : "D";
    }

    /**
     * Hourly density classes of a day, from the occupancy profile at the place on its line of the
     * station whose occupancy ids are in the request path; none for any other.
     */
    private JsonObject statistics(String path) {
        JsonArray stats = new JsonArray();
        SampleNetwork.Station station = network.stationInPath(path);
        List<SampleNetwork.Station> line = station == null ? null : network.lines.get(station.line).stations;
        for (int hour = 6; line != null && hour < 24; hour++) {
            JsonObject o = new JsonObject();
            o.addProperty("initRangeHour", String.format("%02d:00", hour));
            o.addProperty("initRangeSS", hour * 3600);
            o.addProperty("endRangeHour", String.format("%02d:00", (hour + 1) % 24));
            JsonObject statistics = new JsonObject();
            statistics.addProperty("densityClassification", density(OccupancyHandler.percent(service, hour, line.indexOf(station), line.size(), 0)));
            o.add("statistics", statistics);
            stats.add(o);
        }
        JsonObject stationStats = new JsonObject();
        stationStats.add("stats", stats);
        JsonObject reply = new JsonObject();
        reply.add("stationStats", stationStats);
        return reply;
    }

    // ---------------------------------------------------------------- routes

    private Object multimodal(String path, Map<String, String> query, Map<String, String> params, boolean post) {
        if (query.containsKey("origin") && query.containsKey("destination")) {
            return walking(query.get("origin"), query.get("destination"));
        }
        if (params.containsKey("origen_coordenada_x")) {
            return route(params);
        }
        if (post) {
            return stretch(params);
        }
        return stationById(lastNumber(query.containsKey("where") ? query.get("where") : path + "?" + query.values()));
    }

    private JsonObject stationById(int idweb) {
        JsonArray features = new JsonArray();
        List<SampleNetwork.Station> found = network.byIdweb(idweb);
        if (!found.isEmpty()) {
            SampleNetwork.Station s = found.get(0);
            JsonObject attributes = new JsonObject();
            attributes.addProperty("Estacion", s.name);
            attributes.addProperty("EstacionIngles", s.name);
            JsonObject geometry = new JsonObject();
            geometry.addProperty("x", s.lon);
            geometry.addProperty("y", s.lat);
            JsonObject feature = new JsonObject();
            feature.add("attributes", attributes);
            feature.add("geometry", geometry);
            features.add(feature);
        }
        JsonObject reply = new JsonObject();
        reply.add("features", features);
        return reply;
    }

    /** The stations of one line between two stops, in riding order. */
    private JsonObject stretch(Map<String, String> params) {
        JsonArray messages = new JsonArray();
        JsonArray list = new JsonArray();
        SampleNetwork.Line line = params.containsKey("linea") ? network.lineByRedAlDia(params.get("linea")) : null;
        int from = line == null ? -1 : indexOf(line, Integer.parseInt(params.get("origen")));
        int to = line == null ? -1 : indexOf(line, Integer.parseInt(params.get("destino")));
        if (from < 0 || to < 0) {
            messages.add("No se ha encontrado el tramo");
        } else {
            int step = to >= from ? 1 : -1;
            for (int i = from; i != to + step; i += step) {
                JsonObject o = new JsonObject();
                o.addProperty("id_Numerica", line.stations.get(i).idweb);
                o.addProperty("id_lineaP", Integer.parseInt(line.idRedAlDia.replaceAll("\\D", "0")));
                list.add(o);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("messages", messages);
        reply.add("EstacionesTramo", list);
        return reply;
    }

    private static int indexOf(SampleNetwork.Line line, int idweb) {
        for (int i = 0; i < line.stations.size(); i++) {
            if (line.stations.get(i).idweb == idweb) {
                return i;
            }
        }
        return -1;
    }

    private static JsonObject error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject reply = new JsonObject();
        reply.add("error", error);
        return reply;
    }

    /** The leg's path as a GeoJSON LineString; the points come as latitude, longitude pairs. */
    private static JsonObject feature(String text, double metres, double minutes, double... latLon) {
        JsonObject attributes = new JsonObject();
        attributes.addProperty("text", text);
        attributes.addProperty("length", Math.round(metres));
        attributes.addProperty("time", Math.round(minutes * 10) / 10.0);
        JsonObject feature = new JsonObject();
        feature.add("attributes", attributes);
        JsonArray coordinates = new JsonArray();
        for (int i = 0; i + 1 < latLon.length; i += 2) {
            JsonArray position = new JsonArray();
            position.add(latLon[i + 1]);
            position.add(latLon[i]);
            coordinates.add(position);
        }
        JsonObject geometry = new JsonObject();
        geometry.addProperty("type", "LineString");
        geometry.add("coordinates", coordinates);
        feature.addProperty("compressedGeometry", geometry.toString());
        return feature;
    }

    /**
     * Walk to the station nearest the origin, ride one line (or two, changing where they meet) to
     * the station nearest the destination, walk to it. No such ride: error 400, route not found.
     */
    private JsonObject route(Map<String, String> params) {
        boolean es = !"en".equals(params.get("lenguaje"));
        double ox = Double.parseDouble(params.get("origen_coordenada_x"));
        double oy = Double.parseDouble(params.get("origen_coordenada_y"));
        double dx = Double.parseDouble(params.get("destino_coordenada_x"));
        double dy = Double.parseDouble(params.get("destino_coordenada_y"));
        SampleNetwork.Station from = network.nearest(oy, ox);
        SampleNetwork.Station to = network.nearest(dy, dx);
        if (from == null || to == null || from.idweb == to.idweb) {
            return error(400, es ? "No se ha encontrado ninguna ruta" : "No route found");
        }
        List<SampleNetwork.Station[]> rides = rides(from.idweb, to.idweb);
        if (rides == null) {
            return error(400, es ? "No se ha encontrado ninguna ruta" : "No route found");
        }
        double walkSpeed = 80;
        int between = service.get("minutosEntreEstaciones").getAsInt();
        JsonArray features = new JsonArray();
        double walkIn = SampleNetwork.distance(oy, ox, from.lat, from.lon);
        features.add(feature((es ? "Comience en " : "Start at ") + params.get("origen_descripcion"), 0, 0, oy, ox, oy, ox));
        features.add(feature(es ? "Camine hasta la estación " + from.name : "Walk to " + from.name + " Station", walkIn, walkIn / walkSpeed, oy, ox, from.lat, from.lon));
        features.add(feature(es ? "#M#%" + from.idweb + "% Acceda a la estación " + from.name + " a través del acceso " + from.name
                : "#M#%" + from.idweb + "% Enter " + from.name + " Station through entrance " + from.name, 0, 1, from.lat, from.lon, from.lat, from.lon));
        double totalLength = walkIn;
        double totalTime = walkIn / walkSpeed + 1;
        boolean first = true;
        for (SampleNetwork.Station[] ride : rides) {
            SampleNetwork.Line line = network.lines.get(ride[0].line);
            if (!first) {
                // the change: alight at the shared station, then the next line's ride
                features.add(feature(es ? "#M#%" + ride[0].idweb + "% Bájese en la estación " + ride[0].name
                        : "#M#%" + ride[0].idweb + "% Alight at " + ride[0].name + " Station", 0, 0, ride[0].lat, ride[0].lon, ride[0].lat, ride[0].lon));
            }
            int a = line.stations.indexOf(ride[0]);
            int b = line.stations.indexOf(ride[1]);
            String towards = line.circular ? (b > a ? line.anden1 : line.anden2) : (b > a ? line.fin : line.origen);
            double length = 0;
            double[] path = new double[2 * (Math.abs(b - a) + 1)];
            for (int i = a, k = 0; k < path.length; i += b > a ? 1 : -1, k += 2) {
                path[k] = line.stations.get(i).lat;
                path[k + 1] = line.stations.get(i).lon;
            }
            for (int i = Math.min(a, b); i < Math.max(a, b); i++) {
                SampleNetwork.Station s = line.stations.get(i);
                SampleNetwork.Station t = line.stations.get(i + 1);
                length += SampleNetwork.distance(s.lat, s.lon, t.lat, t.lon);
            }
            double minutes = Math.abs(b - a) * between;
            String text = es ? (first ? " Tome la línea " : " Haga transbordo a la línea ") + line.name + " sentido " + towards
                    : (first ? " Take line " : " Change here to line ") + line.name + " bound for " + towards;
            features.add(feature("#M#$" + line.idTrayecto + "$" + text, length, minutes, path));
            totalLength += length;
            totalTime += minutes;
            first = false;
        }
        features.add(feature(es ? "#M#%" + to.idweb + "% Bájese en la estación " + to.name
                : "#M#%" + to.idweb + "% Alight at " + to.name + " Station", 0, 0, to.lat, to.lon, to.lat, to.lon));
        double walkOut = SampleNetwork.distance(to.lat, to.lon, dy, dx);
        features.add(feature((es ? "Finalice en " : "Finish at ") + params.get("destino_descripcion"), walkOut, walkOut / walkSpeed, to.lat, to.lon, dy, dx));
        totalLength += walkOut;
        totalTime += walkOut / walkSpeed;
        JsonObject summary = new JsonObject();
        summary.addProperty("totalLength", Math.round(totalLength));
        summary.addProperty("totalTime", Math.round(totalTime * 10) / 10.0);
        JsonObject direction = new JsonObject();
        direction.add("summary", summary);
        direction.add("features", features);
        JsonArray directions = new JsonArray();
        directions.add(direction);
        JsonObject reply = new JsonObject();
        reply.add("directions", directions);
        return reply;
    }

    /** One ride on a common line, or two changing at a shared station; null if neither exists. */
    private List<SampleNetwork.Station[]> rides(int from, int to) {
        for (SampleNetwork.Line line : network.lines.values()) {
            int a = indexOf(line, from);
            int b = indexOf(line, to);
            if (a >= 0 && b >= 0) {
                List<SampleNetwork.Station[]> one = new ArrayList<>();
                one.add(new SampleNetwork.Station[]{line.stations.get(a), line.stations.get(b)});
                return one;
            }
        }
        for (SampleNetwork.Line first : network.lines.values()) {
            int a = indexOf(first, from);
            if (a < 0) {
                continue;
            }
            for (SampleNetwork.Line second : network.lines.values()) {
                int b = indexOf(second, to);
                if (b < 0) {
                    continue;
                }
                for (SampleNetwork.Station change : first.stations) {
                    int c = indexOf(second, change.idweb);
                    if (c >= 0 && change.idweb != from && change.idweb != to) {
                        List<SampleNetwork.Station[]> two = new ArrayList<>();
                        two.add(new SampleNetwork.Station[]{first.stations.get(a), change});
                        two.add(new SampleNetwork.Station[]{second.stations.get(c), second.stations.get(b)});
                        return two;
                    }
                }
            }
        }
        return null;
    }

    /** A straight walk between two "lat,lng" points, as the directions service answers it. */
    private JsonObject walking(String origin, String destination) {
        // The reply has one route with one leg and one step, and only the fields set below. A real
        // directions service reply also gives each leg and step a duration and an end location,
        // each leg its start and end addresses, and each step its own polyline and travel mode;
        // this stub sends none of these.
        String[] o = origin.split(",");
        String[] d = destination.split(",");
        double lat1 = Double.parseDouble(o[0].trim());
        double lng1 = Double.parseDouble(o[1].trim());
        double lat2 = Double.parseDouble(d[0].trim());
        double lng2 = Double.parseDouble(d[1].trim());
        JsonObject polyline = new JsonObject();
        polyline.addProperty("points", encode(lat1, lng1, 0, 0) + encode(lat2, lng2, lat1, lng1));
        JsonObject distance = new JsonObject();
        long metres = Math.round(SampleNetwork.distance(lat1, lng1, lat2, lng2));
        distance.addProperty("text", metres + " m");
        distance.addProperty("value", metres);
        JsonObject start = new JsonObject();
        start.addProperty("lat", lat1);
        start.addProperty("lng", lng1);
        JsonObject step = new JsonObject();
        step.add("distance", distance);
        step.add("start_location", start);
        step.addProperty("html_instructions", "Camine <b>" + metres + " m</b> hasta el destino");
        JsonArray steps = new JsonArray();
        steps.add(step);
        JsonObject leg = new JsonObject();
        leg.add("steps", steps);
        JsonArray legs = new JsonArray();
        legs.add(leg);
        JsonObject route = new JsonObject();
        route.add("overview_polyline", polyline);
        route.add("legs", legs);
        JsonArray routes = new JsonArray();
        routes.add(route);
        JsonObject reply = new JsonObject();
        reply.add("routes", routes);
        reply.addProperty("status", "OK");
        return reply;
    }

    /** One point of an encoded polyline, as the delta from the previous one. */
    private static String encode(double lat, double lng, double prevLat, double prevLng) {
        return encodeValue(Math.round(lat * 1e5) - Math.round(prevLat * 1e5)) + encodeValue(Math.round(lng * 1e5) - Math.round(prevLng * 1e5));
    }

    private static String encodeValue(long value) {
        long v = value < 0 ? ~(value << 1) : value << 1;
        StringBuilder out = new StringBuilder();
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
        return out.toString();
    }

    // ---------------------------------------------------------------- notices, alerts, news

    private static JsonObject result(int valor, String descripcion, String iduser) {
        JsonObject o = new JsonObject();
        o.addProperty("valor", valor);
        o.addProperty("descripcion", descripcion);
        if (iduser != null) {
            o.addProperty("iduser", iduser);
        }
        return o;
    }

    private String register(String clave) {
        String id = users.get(clave);
        if (id == null) {
            id = String.valueOf(nextUser++);
            users.put(clave, id);
        }
        return id;
    }

    private Object notifications(Map<String, String> p) throws IOException {
        if (p.containsKey("logs")) {
            if (!users.containsKey(p.get("iduser"))) {
                return result(0, "Usuario no registrado", null);
            }
            logs.add(p);
            JsonObject o = new JsonObject();
            o.addProperty("Logs", "OK");
            return o;
        }
        if (p.containsKey("sincrometroenlinea")) {
            return notices(p);
        }
        String clave = p.get("clave");
        String accion = p.get("accion");
        String alertas = p.get("alertas");
        if (accion == null) {
            // News list: the request names only the language.
            JsonObject news = json("noticias.json");
            JsonArray list = news.getAsJsonArray("2".equals(p.get("idioma")) ? "en" : "es").deepCopy();
            for (JsonElement e : list) {
                JsonObject n = e.getAsJsonObject();
                n.addProperty("url", n.get("url").getAsString().replace("${servidor}", baseUrl));
            }
            JsonObject descripcion = new JsonObject();
            descripcion.add("Noticias", list);
            JsonObject o = new JsonObject();
            o.addProperty("valor", 1);
            o.add("descripcion", descripcion);
            return o;
        }
        boolean known = users.containsKey(clave);
        switch (alertas) {
            case "metro":
                if (preRegistered.contains(clave) || known) {
                    return result(0, "20", null);
                }
                preRegistered.add(clave);
                return result(1, "7", null);
            case "metrolinea":
                return result(1, "5", register(clave));
            case "noticias":
                if ("baja".equals(accion)) {
                    return known ? result(1, "6", null) : result(0, "1", null);
                }
                return result(1, "5", register(clave));
            case "enviar":
                if (!known) {
                    return result(0, "12", null);
                }
                alertsEnabled.put(clave, "1".equals(p.get("tipo")));
                return result(1, "6", null);
            case "idioma":
                return known ? result(1, "3", null) : result(0, "12", null);
            case "m3tr0":
                if (!known) {
                    return result(0, "12", null);
                }
                if (p.containsKey("clavenueva")) {
                    users.put(p.get("clavenueva"), users.remove(clave));
                    alerts.put(p.get("clavenueva"), alerts.remove(clave));
                    return result(1, "4", null);
                }
                return result(1, "0", null);
            case "todo":
                if (!known) {
                    return result(0, "1", null);
                }
                users.remove(clave);
                alerts.remove(clave);
                return result(1, "2", null);
            default:
                return alertChange(clave, accion, alertas, known);
        }
    }

    /**
     * New alert (alta: "line-DAY-HH:mm-HH:mm,..."), changed alert (modificacion: "key:...") or
     * removed alerts (baja: "key,key"). The times of each range are checked as the server does.
     */
    private JsonObject alertChange(String clave, String accion, String alertas, boolean known) {
        if ("baja".equals(accion)) {
            Map<String, String> mine = alerts.get(clave);
            if (!known || mine == null) {
                return result(0, "1", null);
            }
            for (String key : alertas.split(",")) {
                mine.remove(key.trim());
            }
            return result(1, "1", null);
        }
        String key = null;
        String schedule = alertas;
        if ("modificacion".equals(accion)) {
            int colon = alertas.indexOf(':');
            key = alertas.substring(0, colon);
            schedule = alertas.substring(colon + 1);
            if (!known || alerts.get(clave) == null || !alerts.get(clave).containsKey(key)) {
                return result(0, "12", null);
            }
        }
        if (!known) {
            return result(0, "12", null);
        }
        if (schedule.isEmpty()) {
            return result(0, "4", null);
        }
        for (String item : schedule.split(",")) {
            String[] parts = item.split("-");
            if (parts.length < 4) {
                return result(0, "4", null);
            }
            int compare = parts[2].compareTo(parts[3]);
            if (compare > 0) {
                return result(0, "2", null);
            }
            if (compare == 0) {
                return result(0, "3", null);
            }
        }
        String iduser = register(clave);
        if (key == null) {
            key = String.valueOf(nextAlert++);
        }
        alerts.computeIfAbsent(clave, k -> new LinkedHashMap<>()).put(key, schedule);
        return result(1, key, iduser);
    }

    /** The alerts the server holds for a registration key (key -> schedule). */
    public static synchronized Map<String, String> alertsOf(String clave) {
        Map<String, String> mine = running == null ? null : running.alerts.get(clave);
        return mine == null ? new HashMap<>() : new LinkedHashMap<>(mine);
    }

    private boolean knownUserId(String iduser) {
        return iduser != null && users.containsValue(iduser);
    }

    /**
     * Notices: sent ones are stored (0), their states listed (2): registered until the resolution
     * time has passed, then resolved; the notice locations of the stations (1).
     */
    private Object notices(Map<String, String> p) throws IOException {
        String iduser = p.get("iduser");
        // The locations are the same for everyone: the sync asks for them before registering.
        if (!knownUserId(iduser) && !"1".equals(p.get("sincrometroenlinea"))) {
            return result(0, "Usuario no registrado", null);
        }
        switch (p.get("sincrometroenlinea")) {
            case "0": {
                String where = p.get("metroenlinea");
                if (("1".equals(where) && isEmpty(p.get("estacion"))) || ("2".equals(where) && isEmpty(p.get("coche")))) {
                    return result(0, "Faltan datos del aviso", null);
                }
                Map<String, String> aviso = new LinkedHashMap<>(p);
                aviso.put("idaviso", String.valueOf(nextAviso++));
                aviso.put("recibido", now().toString());
                avisos.add(aviso);
                return result(1, aviso.get("idaviso"), null);
            }
            case "2": {
                int minutes = service.get("minutosResolucionAviso").getAsInt();
                JsonArray list = new JsonArray();
                for (Map<String, String> aviso : avisos) {
                    if (iduser.equals(aviso.get("iduser")) && p.get("metroenlinea").equals(aviso.get("metroenlinea"))) {
                        boolean solved = LocalDateTime.parse(aviso.get("recibido")).plusMinutes(minutes).isBefore(now());
                        JsonObject o = new JsonObject();
                        o.addProperty("idaviso", aviso.get("idaviso"));
                        o.addProperty("estado", solved ? "RESUELTO" : "REGISTRADO");
                        list.add(o);
                    }
                }
                JsonObject reply = new JsonObject();
                reply.add("Avisos", list);
                return reply;
            }
            default:
                return json("ubicaciones.json");
        }
    }

    /** The notices received so far, each as the fields it was sent with. */
    public static synchronized List<Map<String, String>> receivedNotices() {
        return running == null ? new ArrayList<>() : new ArrayList<>(running.avisos);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    // ---------------------------------------------------------------- files

    private void file(HttpExchange exchange, String name) throws IOException {
        Path file = data.resolve("ficheros").resolve(name).normalize();
        if (name.isEmpty() || !file.startsWith(data.resolve("ficheros")) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "No existe " + name, "UTF-8");
            return;
        }
        byte[] bytes = Files.readAllBytes(file);
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".html") ? "text/html" : "application/json";
        if (name.endsWith(".json")) {
            String text = new String(bytes, StandardCharsets.ISO_8859_1).replace("${servidor}", baseUrl);
            // ${dia:N}: the date N days from today by the server's clock, so dated entries stay current
            Matcher day = Pattern.compile("\\$\\{dia:([+-]?\\d+)\\}").matcher(text);
            StringBuilder dated = new StringBuilder();
            while (day.find()) {
                day.appendReplacement(dated, now().toLocalDate().plusDays(Long.parseLong(day.group(1)))
                        .format(DateTimeFormatter.ofPattern("dd/MM/yyyy")));
            }
            bytes = day.appendTail(dated).toString().getBytes(StandardCharsets.ISO_8859_1);
        }
        send(exchange, 200, type, bytes);
    }
}
