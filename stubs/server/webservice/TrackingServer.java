// Stand-in for the tracking company's web service (its server, which also commands the devices,
// is not rebuilt): a plain HTTP server on 127.0.0.1 answering the calls of ApiProvider, computed
// from each request and from a small data file (see stubs/data.json).
// Run: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=webservice.TrackingServer -Dexec.args="8080 stubs/data.json"
package webservice;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TrackingServer {
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");

    private final JsonObject data;
    private final HttpServer server;
    /** Push tokens saved per "account/user". */
    private final Map<String, List<String>> tokens = new HashMap<>();

    public TrackingServer(int port, String dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        TrackingServer server = new TrackingServer(Integer.parseInt(args[0]), args[1]);
        server.start();
        System.out.println("Tracking web service stand-in on http://127.0.0.1:" + server.getPort() + "/");
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The push tokens that the server holds for a user now. */
    public synchronized List<String> tokens(String account, String user) {
        return new ArrayList<>(tokens.getOrDefault(account + "/" + user, new ArrayList<>()));
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        JsonObject answer;
        synchronized (this) {
            answer = answer(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath(), params);
        }
        int status = answer == null ? 404 : 200;
        byte[] body = (answer == null ? "{}" : new Gson().toJson(answer)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parse(String encoded, Map<String, String> params) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private JsonObject answer(String call, Map<String, String> p) {
        if (call.equals("GET /app/options")) {
            return ok("", data.get("options"));
        }
        JsonObject account = find(data.getAsJsonArray("accounts"), "account", p.get("account"));
        JsonObject user = account == null ? null : find(account.getAsJsonArray("users"), "user", p.get("user"));
        boolean signedIn = user != null && user.get("password").getAsString().equals(p.get("password"));
        switch (call) {
            case "POST /login":
                if (!signedIn) {
                    return error("Cuenta, usuario o contraseña incorrectos");
                }
                JsonObject login = ok("Bienvenido", null);
                login.add("description", user.get("description"));
                return login;
            case "GET /fleets":
                // The fleet list asks for account and user only.
                return user == null ? error("Usuario no encontrado") : ok("", list(account.getAsJsonArray("fleets")));
            case "POST /token":
                return user == null ? error("Usuario no encontrado") : token(account, user, p);
            default:
                break;
        }
        if (!signedIn) {
            return call.matches("(GET|POST) /(vehicles|vehicle/tracking|vehicle/commands|vehicle/command|fleet/tracking|alerts)")
                    ? error("Credenciales incorrectas") : null;
        }
        JsonObject vehicle = find(account.getAsJsonArray("vehicles"), "id", p.get("vehicle"));
        switch (call) {
            case "GET /vehicles":
                return ok("", list(account.getAsJsonArray("vehicles")));
            case "GET /vehicle/tracking": {
                if (vehicle == null) {
                    return error("Unidad no encontrada");
                }
                JsonArray positions = vehicle.getAsJsonArray("positions");
                int limit = Integer.parseInt(p.getOrDefault("limit", String.valueOf(positions.size())));
                JsonArray last = new JsonArray();
                for (int i = Math.max(0, positions.size() - limit); i < positions.size(); i++) {
                    last.add(positions.get(i));
                }
                return ok("", last);
            }
            case "GET /vehicle/commands":
                if (vehicle == null || vehicle.getAsJsonArray("commands").isEmpty()) {
                    return error("La unidad no tiene comandos");
                }
                return ok("", vehicle.getAsJsonArray("commands"));
            case "POST /vehicle/command":
                if (vehicle == null || find(vehicle.getAsJsonArray("commands"), "name", p.get("command")) == null) {
                    return error("Comando no disponible para la unidad");
                }
                return ok("Comando " + p.get("command") + " enviado a " + vehicle.get("desc").getAsString(), null);
            case "GET /fleet/tracking":
                return fleetTracking(account, p.get("fleet"));
            case "GET /alerts":
                return ok("", account.getAsJsonArray("alerts"));
            default:
                return null;
        }
    }

    /** The last report of each unit of a fleet, or of every unit for "all". */
    private static JsonObject fleetTracking(JsonObject account, String fleetId) {
        JsonArray vehicles = account.getAsJsonArray("vehicles");
        List<JsonObject> units = new ArrayList<>();
        if ("all".equals(fleetId)) {
            vehicles.forEach(v -> units.add(v.getAsJsonObject()));
        } else {
            JsonObject fleet = find(account.getAsJsonArray("fleets"), "id", fleetId);
            if (fleet == null) {
                return error("Flota no encontrada");
            }
            fleet.getAsJsonArray("vehicles").forEach(id -> units.add(find(vehicles, "id", id.getAsString())));
        }
        JsonArray items = new JsonArray();
        for (JsonObject unit : units) {
            JsonArray positions = unit.getAsJsonArray("positions");
            if (positions.isEmpty()) {
                continue;
            }
            JsonObject report = positions.get(positions.size() - 1).getAsJsonObject().deepCopy();
            report.add("deviceId", unit.get("id"));
            report.add("deviceDesc", unit.get("desc"));
            report.add("number", unit.get("number"));
            LocalDateTime time = LocalDateTime.parse(report.get("timestamp_date").getAsString() + " "
                    + report.get("timestamp_time").getAsString(), DATE_TIME);
            report.addProperty("timestamp", time.toEpochSecond(ZoneOffset.UTC));
            items.add(report);
        }
        return ok("", items);
    }

    private JsonObject token(JsonObject account, JsonObject user, Map<String, String> p) {
        List<String> saved = tokens.computeIfAbsent(
                account.get("account").getAsString() + "/" + user.get("user").getAsString(), k -> new ArrayList<>());
        String token = p.getOrDefault("token", "");
        switch (p.getOrDefault("action", "")) {
            case "save":
                if (!saved.contains(token)) {
                    saved.add(token);
                }
                return ok("Token registrado", null);
            case "update":
                if (!saved.remove(p.getOrDefault("oldToken", ""))) {
                    return error("Token anterior no registrado");
                }
                saved.add(token);
                return ok("Token actualizado", null);
            case "delete":
                return saved.remove(token) ? ok("Token eliminado", null) : error("Token no registrado");
            default:
                return error("Accion no valida");
        }
    }

    /** Id, description and number of each entry. */
    private static JsonArray list(JsonArray entries) {
        JsonArray items = new JsonArray();
        for (JsonElement entry : entries) {
            JsonObject item = new JsonObject();
            for (String key : new String[]{"id", "desc", "number"}) {
                item.add(key, entry.getAsJsonObject().get(key));
            }
            items.add(item);
        }
        return items;
    }

    private static JsonObject find(JsonArray entries, String key, String value) {
        for (JsonElement entry : entries) {
            if (entry.getAsJsonObject().get(key).getAsString().equals(value)) {
                return entry.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject ok(String msg, JsonElement items) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "OK");
        answer.addProperty("msg", msg);
        if (items != null) {
            answer.add("items", items);
        }
        return answer;
    }

    private static JsonObject error(String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "ERROR");
        answer.addProperty("msg", msg);
        answer.add("items", new JsonArray());
        return answer;
    }
}
