package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's servers (the booking API, the fare service under /charge/ and the maps
 * service under /maps/), which cannot be had: a small HTTP server on the JDK's
 * com.sun.net.httpserver that keeps its state in memory, loaded from stubs/seed.json, and
 * computes each answer from the request. API calls are form posts answered by
 * {"status", "message", "data"}; a refused call is an HTTP 400 with its message.
 * Start it by hand with its main (port and seed file are optional arguments), or in-process with
 * start(0, seed) on a free port.
 */
public class StandInServer {

    public static final int DEFAULT_PORT = 8089;

    /** The whole state, as loaded from the seed file and changed by the calls since. */
    final JsonObject state;
    private final HttpServer server;
    private final Map<String, Endpoint> endpoints = new HashMap<>();

    /** One call: its fields in, the answer's data out, or an ApiException to refuse it. */
    interface Endpoint {
        Answer answer(Map<String, String> fields) throws ApiException;
    }

    static final class Answer {
        final String message;
        final JsonElement data;
        final String contentType;

        Answer(String message, JsonElement data) {
            this(message, data, null);
        }

        /** A raw body (a web page or a maps answer) rather than the API's envelope. */
        Answer(String message, JsonElement data, String contentType) {
            this.message = message;
            this.data = data;
            this.contentType = contentType;
        }
    }

    static final class ApiException extends Exception {
        final int status;

        ApiException(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private StandInServer(int port, Path seed) throws IOException {
        try (Reader reader = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
            state = JsonParser.parseReader(reader).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        // Each area of the API registers its calls here.
        Catalogue.register(this);
        Tasks.register(this);
        Templates.register(this);
        Pages.register(this);
        Places.register(this);
        Bookings.register(this);
    }

    public static StandInServer start(int port, Path seed) throws IOException {
        StandInServer standIn = new StandInServer(port, seed);
        standIn.server.start();
        return standIn;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getAddress() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    void register(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /** The signed-in customer as sign-in would have handed it to the app. */
    public JsonObject getCustomer() {
        return state.getAsJsonObject("customer");
    }

    /** Refuses a call whose token is not the customer's. */
    void checkToken(Map<String, String> fields) throws ApiException {
        String token = getCustomer().getAsJsonObject("data").getAsJsonObject("vendor_details")
                .get("app_access_token").getAsString();
        if (!token.equals(fields.get("access_token")) && !token.equals(fields.get("app_access_token"))) {
            throw new ApiException(401, "Session expired");
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), fields);
        parseForm(readBody(exchange.getRequestBody()), fields);
        Endpoint endpoint = endpoints.get(exchange.getRequestURI().getPath());
        int code = 200;
        String type = "application/json";
        String body;
        if (endpoint == null) {
            code = 404;
            body = envelope(404, "No such call", null);
        } else {
            try {
                Answer answer = endpoint.answer(fields);
                if (answer.contentType != null) {
                    type = answer.contentType;
                    body = answer.data.isJsonPrimitive() ? answer.data.getAsString() : answer.data.toString();
                } else {
                    body = envelope(200, answer.message, answer.data);
                }
            } catch (ApiException e) {
                code = 400;
                body = envelope(e.status, e.getMessage(), null);
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String envelope(int status, String message, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("message", message);
        if (data != null) {
            reply.add("data", data);
        }
        return new Gson().toJson(reply);
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read; (read = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
        }
        return out.toString("UTF-8");
    }

    private static void parseForm(String form, Map<String, String> fields) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            String key = equals == -1 ? pair : pair.substring(0, equals);
            String value = equals == -1 ? "" : pair.substring(equals + 1);
            fields.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path seed = Paths.get(args.length > 1 ? args[1] : "stubs/seed.json");
        StandInServer standIn = start(port, seed);
        System.out.println("Stand-in server on " + standIn.getAddress());
    }
}
