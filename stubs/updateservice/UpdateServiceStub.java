package updateservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the billing vendor's update service and event stream, on loopback. It holds one
 * release (package, version code, APK bytes): GET /pras-service/1.0/apps/<package>/release?versionCode=N
 * answers it as JSON, with updateAvailable 1 when it is newer than N; GET /apk/<package>_<version>.apk
 * serves the APK; POST /event-stream/events accepts a batch of events. Nothing else is served.
 *
 *     java stubs/updateservice/UpdateServiceStub.java PORT PACKAGE VERSION_CODE APK_FILE
 */
public class UpdateServiceStub {
    private final HttpServer server;
    private final String packageName;
    private final int versionCode;
    private final byte[] apk;
    private final List<String> eventBatches = Collections.synchronizedList(new ArrayList<>());

    public UpdateServiceStub(int port, String packageName, int versionCode, byte[] apk) throws IOException {
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.apk = apk;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/pras-service/1.0/apps/", this::release);
        server.createContext("/apk/", this::apk);
        server.createContext("/event-stream/events", this::events);
        server.start();
    }

    public static void main(String[] args) throws Exception {
        UpdateServiceStub stub = new UpdateServiceStub(Integer.parseInt(args[0]), args[1], Integer.parseInt(args[2]), Files.readAllBytes(Path.of(args[3])));
        System.out.println("Update service stand-in on " + stub.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public List<String> eventBatches() {
        return eventBatches;
    }

    public void stop() {
        server.stop(0);
    }

    private String apkName() {
        return packageName + "_" + versionCode + ".apk";
    }

    private void release(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String asked = uri.getPath().replaceFirst("^/pras-service/1.0/apps/", "").replaceFirst("/release$", "");
        String query = uri.getQuery() == null ? "" : uri.getQuery();
        long installed = -1;
        for (String pair : query.split("&")) {
            if (pair.startsWith("versionCode=")) {
                installed = Long.parseLong(pair.substring("versionCode=".length()));
            }
        }
        if (!asked.equals(packageName) || installed < 0) {
            respond(exchange, 404, "application/json", "{\"responseCode\":6}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String json = "{\"responseCode\":0,\"updateAvailable\":" + (versionCode > installed ? 1 : 0)
                + ",\"packageName\":\"" + packageName + "\",\"versionCode\":" + versionCode
                + ",\"versionName\":\"" + versionCode + "\",\"apkUrl\":\"" + url() + "/apk/" + apkName()
                + "\",\"apkSize\":" + apk.length + ",\"sha256\":\"" + sha256(apk) + "\"}";
        respond(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private void apk(HttpExchange exchange) throws IOException {
        boolean known = exchange.getRequestURI().getPath().equals("/apk/" + apkName());
        respond(exchange, known ? 200 : 404, "application/vnd.android.package-archive", known ? apk : new byte[0]);
    }

    private void events(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestMethod().equals("POST")) {
            respond(exchange, 405, "text/plain", new byte[0]);
            return;
        }
        eventBatches.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        respond(exchange, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
    }

    private static void respond(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String sha256(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
