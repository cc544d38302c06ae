// Stand-in for the sync backend (bettersync/ApiService), written for this project.
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps, per account (the bearer token), storages by uuid and label images by name, in memory.
 * {@code POST /sync} stores the storages sent where their {@code modified} is newer than the kept
 * one, answers them as {@code updated}, the account's other storages changed since the request's
 * {@code lastSynced} as {@code serverUpdated}, and the new {@code lastSynced}.
 * {@code POST /labels?name=} stores the multipart part {@code image} (409 if the name exists),
 * {@code GET /labels/{label}} returns it (404 if unknown). Listens on 127.0.0.1 only.
 */
public class SyncServer {

    /** ApiClient's Gson date pattern. */
    private static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern IMAGE_PART = Pattern.compile("(?i)content-disposition:[^\\r\\n]*;\\s*name=\"image\"");

    private record Kept(JsonObject storage, long changed) {
    }

    private static class Account {
        final Map<String, Kept> storages = new LinkedHashMap<>();
        final Map<String, byte[]> labels = new HashMap<>();
    }

    private final HttpServer server;
    private final Map<String, Account> accounts = new HashMap<>();
    /** Last time handed out; strictly increasing so a sync never sees its own changes as newer. */
    private long clock;

    /**
     * Binds the server; start() begins answering.
     * @param port the port, 0 for any free one
     * @throws IOException if the port cannot be bound
     */
    public SyncServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts answering requests. */
    public void start() {
        server.start();
    }

    /**
     * Returns the bound port.
     * @return the port
     */
    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Stops the server at once. */
    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null) {
            send(exchange, 401, "text/plain", new byte[0]);
            return;
        }
        Account account = accounts.computeIfAbsent(auth.replaceFirst("^Bearer ", ""), token -> new Account());
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        try {
            if (method.equals("POST") && path.equals("/sync")) {
                sync(exchange, account);
            } else if (method.equals("POST") && path.equals("/labels")) {
                putLabel(exchange, account);
            } else if (method.equals("GET") && path.startsWith("/labels/")
                    && account.labels.containsKey(path.substring(8))) {
                String type = URLConnection.guessContentTypeFromName(path.substring(8));
                send(exchange, 200, type != null ? type : "application/octet-stream", account.labels.get(path.substring(8)));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException | ParseException e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void sync(HttpExchange exchange, Account account) throws IOException, ParseException {
        JsonObject request = JsonParser.parseString(
                new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        long lastSynced = time(request.get("lastSynced"));
        long now = tick();
        JsonArray updated = new JsonArray();
        Set<String> sent = new HashSet<>();
        for (JsonElement element : request.getAsJsonArray("storages")) {
            JsonObject storage = element.getAsJsonObject();
            String uuid = storage.get("uuid").getAsString();
            sent.add(uuid);
            long modified = time(storage.get("modified"));
            Kept kept = account.storages.get(uuid);
            if (kept == null || modified > time(kept.storage().get("modified"))) {
                kept = new Kept(storage, now);
                account.storages.put(uuid, kept);
            }
            updated.add(kept.storage());
        }
        JsonArray serverUpdated = new JsonArray();
        account.storages.forEach((uuid, kept) -> {
            if (!sent.contains(uuid) && kept.changed() > lastSynced) {
                serverUpdated.add(kept.storage());
            }
        });
        JsonObject answer = new JsonObject();
        answer.add("updated", updated);
        answer.add("serverUpdated", serverUpdated);
        answer.addProperty("lastSynced", format(now));
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void putLabel(HttpExchange exchange, Account account) throws IOException {
        String name = null;
        for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
            if (pair.startsWith("name=")) {
                name = URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
            }
        }
        byte[] image = imagePart(exchange.getRequestHeaders().getFirst("Content-Type"),
                exchange.getRequestBody().readAllBytes());
        if (name == null || image == null) {
            send(exchange, 400, "text/plain", new byte[0]);
        } else if (account.labels.containsKey(name)) {
            send(exchange, 409, "text/plain", new byte[0]);
        } else {
            account.labels.put(name, image);
            JsonObject answer = new JsonObject();
            answer.addProperty("lastModified", format(tick()));
            send(exchange, 201, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Returns the content of the multipart/form-data part named "image", or null. Every delimiter
     * is CRLF "--" boundary; a CRLF is put in front of the body so the first one reads the same.
     */
    private static byte[] imagePart(String contentType, byte[] body) {
        Matcher boundary = BOUNDARY.matcher(contentType);
        if (!boundary.find()) {
            return null;
        }
        byte[] delimiter = ("\r\n--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(data, delimiter, 0);
        while (at >= 0 && at + delimiter.length + 1 < data.length && data[at + delimiter.length] != '-') {
            int start = at + delimiter.length;
            int content = indexOf(data, headerEnd, start);
            int next = content < 0 ? -1 : indexOf(data, delimiter, content + 4);
            if (next < 0) {
                return null;
            }
            if (IMAGE_PART.matcher(new String(data, start, content - start, StandardCharsets.ISO_8859_1)).find()) {
                return Arrays.copyOfRange(data, content + 4, next);
            }
            at = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private long tick() {
        clock = Math.max(System.currentTimeMillis(), clock + 1);
        return clock;
    }

    /** A missing or null date counts as earlier than any other. */
    private static long time(JsonElement date) throws ParseException {
        return date == null || date.isJsonNull() ? Long.MIN_VALUE
                : new SimpleDateFormat(DATE_PATTERN).parse(date.getAsString()).getTime();
    }

    private static String format(long time) {
        return new SimpleDateFormat(DATE_PATTERN).format(new Date(time));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // no kept-alive connections, so a stopped server is seen as gone at once
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Runs the server until the process ends.
     * @param args the port (optional, 0 or none for any free one)
     * @throws IOException if it cannot start
     */
    public static void main(String[] args) throws IOException {
        SyncServer server = new SyncServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        server.start();
        System.out.println("SyncServer on http://127.0.0.1:" + server.getPort() + "/");
    }
}
