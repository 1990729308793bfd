package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/**
 * The stand-in's travel-card balance calls, computed from the cards of tarjetas.json:
 * <ul>
 * <li>the card reading over NFC (OkHttp, paths /middlelat/...): a session (cookie), then the APDU
 * relay: the server asks the card to select the transport application (SELECT by AID), then for
 * its number (GET DATA), each step answered with status 0010 and the commands (capdu) the app
 * passes to the card; the card's answers (rapdu) decide the next step. The final reply (status
 * 0000) is that card's balance in the card-reading format; a card without the application, a
 * failed command or an unknown number ends with status 0020 and no balance;</li>
 * <li>the balance by number (CONSULTA_SALDO, form field TTPNumber): the same card in the nested
 * format of the by-number service (value 0), or value 1 for an unknown number.</li>
 * </ul>
 */
class BalanceHandler {

    /** The transport application on the card. */
    static final String AID = "F04D4554524F01";
    static final String SELECT = "00A4040007" + AID + "00";
    static final String GET_NUMBER = "00CA010100";

    /** Session cookie -> the command sent last in that session. */
    private final Map<String, String> sessions = new HashMap<>();

    synchronized void cardReading(HttpExchange exchange, String path, String body, Path data) throws IOException {
        if (path.endsWith("/init/conn")) {
            String session = "S" + (sessions.size() + 1);
            sessions.put(session, "");
            exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/; HttpOnly");
            send(exchange, 200, status("0000", null));
            return;
        }
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        String session = cookie == null ? null : cookie.replaceAll(".*JSESSIONID=([^;]+).*", "$1");
        if (session == null || !sessions.containsKey(session)) {
            send(exchange, 401, status("0401", "Sesión no válida"));
            return;
        }
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        String last = sessions.get(session);
        String answer = request.has("rapdu") ? request.getAsJsonArray("rapdu").get(0).getAsString() : null;
        JsonObject reply;
        if (answer == null) {
            reply = commands(session, SELECT);
        } else if (!answer.endsWith("9000")) {
            reply = status("0020", "La tarjeta no responde a la consulta de saldo (" + answer + ")");
        } else if (last.equals(SELECT)) {
            reply = commands(session, GET_NUMBER);
        } else {
            String number = text(answer.substring(0, answer.length() - 4));
            JsonObject card = cards(data).getAsJsonObject(number);
            reply = card == null ? status("0020", "Tarjeta no reconocida") : latBalance(number, card);
        }
        send(exchange, 200, reply);
    }

    /** The by-number reply, as the app's TtpSearchResponse reads it. */
    JsonObject byNumber(String number, Path data) throws IOException {
        JsonObject card = cards(data).getAsJsonObject(number);
        JsonObject search = new JsonObject();
        search.addProperty("value", card == null ? 1 : 0);
        search.addProperty("desc", card == null ? "Tarjeta no encontrada" : "OK");
        if (card != null) {
            JsonObject ttp = new JsonObject();
            ttp.add("TTPNumber", content(number));
            ttp.addProperty("CardOrderNumber", card.get("numeroLote").getAsInt());
            ttp.addProperty("SerialNumber", card.get("serie").getAsString());
            ttp.addProperty("OrderCode", card.get("lote").getAsString());
            ttp.addProperty("TransportApplicationStartDate", shown(card.get("desde")));
            ttp.addProperty("TransportApplicationEndDate", shown(card.get("hasta")));
            JsonArray profiles = new JsonArray();
            for (JsonElement e : card.getAsJsonArray("perfiles")) {
                JsonObject perfil = e.getAsJsonObject();
                JsonObject profile = new JsonObject();
                profile.addProperty("UserProfileTypeName", perfil.get("nombre").getAsString());
                profile.addProperty("UserProfileValidityDate", shown(perfil.get("desde")));
                profile.addProperty("UserProfileExpiryDate", shown(perfil.get("hasta")));
                profiles.add(profile);
            }
            JsonObject profileList = new JsonObject();
            profileList.add("UserProfile", profiles);
            ttp.add("UserProfiles", profileList);
            search.add("TTPData", ttp);

            JsonArray contracts = new JsonArray();
            for (JsonElement e : card.getAsJsonArray("titulos")) {
                JsonObject titulo = e.getAsJsonObject();
                JsonObject carga = titulo.has("carga") ? titulo.getAsJsonObject("carga") : new JsonObject();
                JsonObject recarga = titulo.has("recarga") ? titulo.getAsJsonObject("recarga") : new JsonObject();
                JsonObject contract = new JsonObject();
                contract.add("ContractName", content(titulo.get("nombre").getAsString()));
                contract.add("ContractUserProfileTypeName", content(titulo.has("nombrePerfil") ? titulo.get("nombrePerfil").getAsString() : null));
                contract.add("ContractChargeDate", content(shown(carga.get("desde"))));
                contract.add("ChargeEndDate", content(shown(carga.get("hasta"))));
                contract.add("ChargeFirstUseDate", content(shown(carga.get("primerUso"))));
                contract.add("ContractRechargeDate", content(shown(recarga.get("desde"))));
                contract.add("RechargeEndDate", content(shown(recarga.get("hasta"))));
                contract.add("RechargeFirstUseDate", content(shown(recarga.get("primerUso"))));
                contracts.add(contract);
            }
            JsonObject contractList = new JsonObject();
            contractList.add("ContractNumber", contracts);
            JsonObject wrapper = new JsonObject();
            wrapper.add("Contracts", contractList);
            search.add("OperationResult", wrapper);
        }
        JsonObject consulta = new JsonObject();
        consulta.add("TTPSearchResult", search);
        JsonObject reply = new JsonObject();
        reply.add("SS_prepagoConsultaSaldo", consulta);
        return reply;
    }

    /** The final card-reading reply: the card's balance as the app's BalanceParser reads it. */
    private static JsonObject latBalance(String number, JsonObject card) {
        JsonObject reply = status("0000", null);
        JsonObject titleList = new JsonObject();
        titleList.addProperty("controlDigit", card.get("tipo").getAsString());
        reply.add("titleList", titleList);
        JsonObject balance = new JsonObject();
        balance.addProperty("cardNumber", number);
        balance.addProperty("desfireSerial", card.get("serie").getAsString());
        balance.addProperty("manufacturerId", card.get("fabricante").getAsString());
        balance.addProperty("issuerId", card.get("emisor").getAsString());
        balance.addProperty("orderCode", card.get("lote").getAsString());
        balance.addProperty("cardOrderNumber", card.get("numeroLote").getAsString());
        balance.add("initAppDate", card.get("desde"));
        balance.add("finishAppDate", card.get("hasta"));
        JsonArray profiles = new JsonArray();
        for (JsonElement e : card.getAsJsonArray("perfiles")) {
            JsonObject perfil = e.getAsJsonObject();
            JsonObject profile = new JsonObject();
            profile.add("profileName", perfil.get("nombre"));
            profile.add("initProfileDate", perfil.get("desde"));
            profile.add("finishProfileDate", perfil.get("hasta"));
            profiles.add(profile);
        }
        balance.add("profiles", profiles);
        int multiTrip = 0;
        for (JsonElement e : card.getAsJsonArray("titulos")) {
            JsonObject titulo = e.getAsJsonObject();
            JsonObject title = new JsonObject();
            title.add("name", titulo.get("nombre"));
            title.add("titleId", titulo.get("codigo"));
            title.add("profileId", titulo.get("perfil"));
            title.add("profileName", titulo.has("nombrePerfil") ? titulo.get("nombrePerfil") : null);
            title.add("validityZones", titulo.get("zonas"));
            if (titulo.has("viajes")) {
                title.addProperty("trips", titulo.get("viajes").getAsInt());
                balance.add("titMV" + (++multiTrip), title);
            } else {
                // Each date of a season title is sent, null when the card has none.
                JsonObject carga = titulo.has("carga") ? titulo.getAsJsonObject("carga") : new JsonObject();
                JsonObject recarga = titulo.has("recarga") ? titulo.getAsJsonObject("recarga") : new JsonObject();
                title.add("initChargeDate", carga.get("desde"));
                title.add("finalDateValCharge", carga.get("hasta"));
                title.add("finishChargeDate", carga.get("hasta"));
                title.add("firstDateValCharge", carga.get("primerUso"));
                title.add("chargeValidated", carga.get("validarAntes"));
                title.add("firstDateValRecharge", recarga.get("primerUso"));
                title.add("finalDateValRecharge", recarga.get("hasta"));
                title.add("finishRechargeDate", recarga.get("hasta"));
                title.add("initRechargeDate", recarga.get("desde"));
                title.add("rechargeValidated", recarga.get("validarAntes"));
                balance.add("titTemp", title);
            }
        }
        reply.add("balance", balance);
        return reply;
    }

    private JsonObject commands(String session, String capdu) {
        sessions.put(session, capdu);
        JsonObject reply = status("0010", null);
        JsonArray commands = new JsonArray();
        commands.add(capdu);
        reply.add("capdu", commands);
        return reply;
    }

    private static JsonObject status(String code, String description) {
        JsonObject status = new JsonObject();
        status.addProperty("code", code);
        if (description != null) {
            JsonArray descriptions = new JsonArray();
            descriptions.add(description);
            status.add("description", descriptions);
        }
        JsonObject reply = new JsonObject();
        reply.add("status", status);
        return reply;
    }

    /** A text of the by-number format: {"content": text}, or {"xsi:nil": true} without one. */
    private static JsonObject content(String text) {
        JsonObject field = new JsonObject();
        if (text == null) {
            field.addProperty("xsi:nil", true);
        } else {
            field.addProperty("content", text);
        }
        return field;
    }

    /** yyyy-MM-dd of the data file as dd-MM-yyyy, as the by-number service gives its dates. */
    private static String shown(JsonElement date) {
        if (date == null || date.isJsonNull()) {
            return null;
        }
        String[] parts = date.getAsString().split("-");
        return parts[2] + "-" + parts[1] + "-" + parts[0];
    }

    private static String text(String hex) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            out.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
        }
        return out.toString();
    }

    private static JsonObject cards(Path data) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(data.resolve("tarjetas.json")), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static void send(HttpExchange exchange, int code, JsonObject reply) throws IOException {
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
