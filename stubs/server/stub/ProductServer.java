// Stand-in for the Open Food Facts product database (product/OpenFoodFactsApi), written for this project.
package stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers {@code GET /api/v2/product/{code}.json} from products.json and serves the label images
 * under {@code /images/}, both from the folder named by the system property {@code stub.server.dir}
 * (default {@code stubs/server}, relative to the working directory). A stored image_url is a path
 * in that folder and goes out as a URL on this server. Listens on 127.0.0.1 only.
 */
public class ProductServer {

    private static final Pattern PRODUCT = Pattern.compile("/api/v2/product/([^/]+)\\.json");
    private static final Pattern IMAGE = Pattern.compile("/images/([\\w-]+\\.png)");

    private final Path dir = Paths.get(System.getProperty("stub.server.dir", "stubs/server"));
    private final HttpServer server;
    private final JsonObject products;

    /**
     * Loads the products and binds the server; start() begins answering.
     * @param port the port, 0 for any free one
     * @throws IOException if the data file cannot be read or the port not bound
     */
    public ProductServer(int port) throws IOException {
        try (Reader reader = Files.newBufferedReader(dir.resolve("products.json"))) {
            products = JsonParser.parseReader(reader).getAsJsonObject();
        }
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

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher product = PRODUCT.matcher(path);
        Matcher image = IMAGE.matcher(path);
        if (product.matches()) {
            String code = product.group(1);
            JsonObject answer = new JsonObject();
            answer.addProperty("code", code);
            JsonObject found = products.getAsJsonObject(code);
            if (found == null) {
                // What the real v2 API answers for an unknown code.
                answer.addProperty("status", 0);
                answer.addProperty("status_verbose", "product not found");
                send(exchange, 404, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            found = found.deepCopy();
            if (found.has("image_url")) {
                found.addProperty("image_url", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/"
                        + found.get("image_url").getAsString());
            }
            answer.add("product", found);
            answer.addProperty("status", 1);
            answer.addProperty("status_verbose", "product found");
            send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        } else if (image.matches() && Files.isRegularFile(dir.resolve("images").resolve(image.group(1)))) {
            send(exchange, 200, "image/png", Files.readAllBytes(dir.resolve("images").resolve(image.group(1))));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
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
        ProductServer server = new ProductServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        server.start();
        System.out.println("ProductServer on http://127.0.0.1:" + server.getPort() + "/");
    }
}
