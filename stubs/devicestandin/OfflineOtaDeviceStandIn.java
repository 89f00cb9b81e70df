/*
 * Stands in for a device whose firmware is updated offline, over its own hotspot: a plain HTTP server on
 * loopback that takes POST /ota/upgrade (headers productKey, deviceName, version, md5; body the image),
 * checks the image against its MD5, then runs the new version, tells the cloud (POST iot.api.base +
 * /thing/ota/version/reportByUser) and answers {"code":200}. A device made to fail answers code 500.
 * Starting it sets iot.ota.offline.device to its address.
 */
package devicestandin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

public final class OfflineOtaDeviceStandIn implements AutoCloseable {
    private final HttpServer server;
    private final boolean fails;
    public volatile String version;

    public OfflineOtaDeviceStandIn(boolean fails) throws IOException {
        this.fails = fails;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/ota/upgrade", this::upgrade);
        server.start();
        System.setProperty("iot.ota.offline.device", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    private void upgrade(HttpExchange exchange) throws IOException {
        byte[] image;
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) all.write(buffer, 0, read);
            image = all.toByteArray();
        }
        JsonObject answer = new JsonObject();
        String md5 = exchange.getRequestHeaders().getFirst("md5");
        if (fails) {
            answer.addProperty("code", 500);
            answer.addProperty("message", "the device did not take the firmware");
        } else if (md5 == null || !md5.equalsIgnoreCase(md5(image))) {
            answer.addProperty("code", 10011);
            answer.addProperty("message", "md5 mismatch");
        } else {
            version = exchange.getRequestHeaders().getFirst("version");
            report(exchange.getRequestHeaders().getFirst("productKey"), exchange.getRequestHeaders().getFirst("deviceName"), version);
            answer.addProperty("code", 200);
            answer.addProperty("message", "success");
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Back online, the device reports the version it runs now. */
    private static void report(String productKey, String deviceName, String version) throws IOException {
        String base = System.getProperty("iot.api.base");
        if (base == null) return;
        JsonObject params = new JsonObject();
        params.addProperty("productKey", productKey);
        params.addProperty("deviceName", deviceName);
        params.addProperty("version", version);
        JsonObject body = new JsonObject();
        body.addProperty("id", UUID.randomUUID().toString());
        body.addProperty("version", "1.0");
        body.add("request", new JsonObject());
        body.add("params", params);
        HttpURLConnection connection = (HttpURLConnection) new URL(base + "/thing/ota/version/reportByUser").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        connection.getResponseCode();
        connection.disconnect();
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void close() {
        server.stop(0);
        System.clearProperty("iot.ota.offline.device");
    }
}
