/*
 * Stands in for more of the smart-home cloud's services: the account's "report problems automatically" switch
 * (/feedback/autoupload/status/get|set), the app-upgrade config file the upgrade checker reads by GET
 * (/tms/ilop-app-upgrade-config.json, /tms/ilop-app-upgrade-config-online.json), both from the stand-in's state, and
 * the device log upload: a file store for a device's log (/living/device/file/create), the form upload to its host
 * (POST /devicelog, checked against the store: key, access key, signature, size) and its outcome
 * (/living/device/file/status/update), kept in the state's deviceFiles and storedObjects.
 */
package cloudstandin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import static cloudstandin.CloudStandIn.need;
import static cloudstandin.CloudStandIn.num;
import static cloudstandin.CloudStandIn.str;

final class MorePaths {

    /** The config files the upgrade checker reads: the test editions' and the public editions'. */
    private static final String[] UPGRADE_CONFIG_FILES = {"/tms/ilop-app-upgrade-config.json", "/tms/ilop-app-upgrade-config-online.json"};
    /** Where the device logs' file stores take their form uploads. */
    private static final String DEVICE_FILE_HOST = "/devicelog";

    private final CloudStandIn cloud;

    private MorePaths(CloudStandIn cloud) {
        this.cloud = cloud;
    }

    static void register(CloudStandIn cloud) {
        new MorePaths(cloud).all(cloud.paths);
    }

    /** The identityId of the signed-in account the call carries the session of. */
    private String caller(CloudStandIn.Call c) throws CloudStandIn.Fail {
        JsonElement session = c.iotToken == null ? null : cloud.map("sessions").get(c.iotToken);
        if (session == null) throw new CloudStandIn.Fail(401, "not signed in");
        return str(session.getAsJsonObject(), "identityId");
    }

    private void all(Map<String, CloudStandIn.Handler> p) {
        if (!cloud.state.has("autoUpload")) cloud.state.add("autoUpload", new JsonObject());
        JsonObject autoUpload = cloud.map("autoUpload");

        // the switch by account: "1" on, "0" off (never set: off)
        p.put("/feedback/autoupload/status/get", (q, c) -> {
            JsonElement status = autoUpload.get(caller(c));
            return new JsonPrimitive(status == null ? "0" : status.getAsString());
        });
        p.put("/feedback/autoupload/status/set", (q, c) -> {
            int status = num(q, "status", -1);
            if (status != 0 && status != 1) throw new CloudStandIn.Fail(460, "request parameter error: status is 0 or 1");
            autoUpload.addProperty(caller(c), String.valueOf(status));
            return new JsonPrimitive(true);
        });

        // the device log upload: a store for the log the device named (and signed), the upload, its outcome
        if (!cloud.state.has("deviceFiles")) cloud.state.add("deviceFiles", new JsonObject());
        JsonObject deviceFiles = cloud.map("deviceFiles");
        p.put("/living/device/file/create", (q, c) -> {
            caller(c);
            need(q, "sign");
            String dir = "devicelog/" + need(q, "productKey") + "/" + need(q, "deviceName") + "/" + need(q, "fileName");
            long expire = System.currentTimeMillis() / 1000 + 3600;
            JsonObject store = new JsonObject();
            store.addProperty("fileStoreId", cloud.nextId("file"));
            store.addProperty("accessKey", cloud.nextId("key"));
            store.addProperty("dir", dir);
            store.addProperty("expire", String.valueOf(expire));
            store.addProperty("host", cloud.base() + DEVICE_FILE_HOST);
            store.addProperty("signature", Long.toHexString(Double.doubleToLongBits(Math.random())));
            store.addProperty("policy", Base64.getEncoder().encodeToString(("{\"expiration\":" + expire + ",\"conditions\":[[\"eq\",\"$key\",\""
                    + dir + "\"],[\"content-length-range\",0," + num(q, "fileSize", 0) + "]]}").getBytes(StandardCharsets.UTF_8)));
            JsonObject kept = store.deepCopy();
            kept.add("request", q);
            kept.addProperty("status", "created");
            deviceFiles.add(str(store, "fileStoreId"), kept);
            return store;
        });
        p.put("/living/device/file/status/update", (q, c) -> {
            JsonElement kept = deviceFiles.get(need(q, "fileStoreId"));
            if (kept == null) throw new CloudStandIn.Fail(404, "no such file store: " + str(q, "fileStoreId"));
            boolean uploaded = "true".equals(str(q, "success")) && "uploaded".equals(str(kept.getAsJsonObject(), "status"));
            kept.getAsJsonObject().addProperty("status", uploaded ? "done" : "failed: " + str(q, "errorMessage"));
            return new JsonPrimitive(uploaded);
        });
    }

    /**
     * The form upload to a device log's store (multipart: key, policy, OSSAccessKeyId, signature, success_action_status,
     * file): taken when key, access key and signature are a store's and the file has the size it was declared with.
     */
    private static void storeDeviceFile(CloudStandIn cloud, HttpExchange exchange) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, String> form = new HashMap<>();
        for (String part : body.split("--" + type.substring(type.indexOf("boundary=") + "boundary=".length()))) {
            int headEnd = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (headEnd < 0 || name < 0 || name > headEnd) continue;
            form.put(part.substring(name + 6, part.indexOf('"', name + 6)), part.substring(headEnd + 4, part.length() - 2));
        }
        int status = 403;
        synchronized (cloud) {
            for (Map.Entry<String, JsonElement> entry : cloud.map("deviceFiles").entrySet()) {
                JsonObject kept = entry.getValue().getAsJsonObject();
                byte[] file = form.getOrDefault("file", "").getBytes(StandardCharsets.ISO_8859_1);
                if (str(kept, "dir").equals(form.get("key")) && str(kept, "accessKey").equals(form.get("OSSAccessKeyId"))
                        && str(kept, "signature").equals(form.get("signature")) && file.length == num(kept.getAsJsonObject("request"), "fileSize", -1)) {
                    kept.addProperty("status", "uploaded");
                    JsonObject stored = new JsonObject();
                    stored.addProperty("object", str(kept, "dir"));
                    stored.addProperty("size", file.length);
                    stored.addProperty("md5", CloudStandIn.md5(file));
                    if (!cloud.state.has("storedObjects")) cloud.state.add("storedObjects", new JsonArray());
                    cloud.list("storedObjects").add(stored);
                    status = form.containsKey("success_action_status") ? Integer.parseInt(form.get("success_action_status")) : 204;
                }
            }
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    /**
     * Answers the plain files the app reads by GET (not the API's envelope); false for any other path.
     * The upgrade config: {versionCode, versionName, desc: {locale: text}, apkUrl} from the state's appUpgrade.
     */
    static boolean serveFile(CloudStandIn cloud, HttpExchange exchange, String path) throws IOException {
        if (path.equals(DEVICE_FILE_HOST) && "POST".equals(exchange.getRequestMethod())) {
            storeDeviceFile(cloud, exchange);
            return true;
        }
        if (!path.startsWith("/tms/")) return false;
        int status = 404;
        byte[] body = new byte[0];
        if (!"GET".equals(exchange.getRequestMethod())) {
            status = 405;
        } else if (path.equals(UPGRADE_CONFIG_FILES[0]) || path.equals(UPGRADE_CONFIG_FILES[1])) {
            synchronized (cloud) {
                body = upgradeConfig(cloud.state.has("appUpgrade") ? cloud.state.getAsJsonObject("appUpgrade") : new JsonObject())
                        .toString().getBytes(StandardCharsets.UTF_8);
            }
            status = 200;
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        return true;
    }

    static JsonObject upgradeConfig(JsonObject upgrade) {
        String version = str(upgrade, "version") == null ? "0.0.0" : str(upgrade, "version");
        // the version code: the state's, else the version's numbers as major * 10000 + minor * 100 + patch
        String[] parts = (version + ".0.0").split("\\.");
        int code = 0;
        for (int i = 0; i < 3; i++) code = code * 100 + (parts[i].matches("\\d+") ? Integer.parseInt(parts[i]) : 0);
        JsonObject config = new JsonObject();
        config.addProperty("versionCode", num(upgrade, "versionCode", code));
        config.addProperty("versionName", version);
        JsonElement desc = upgrade.get("desc");
        if (desc != null && desc.isJsonObject()) {
            config.add("desc", desc);
        } else {
            JsonObject texts = new JsonObject();
            String text = desc == null || desc.isJsonNull() ? "" : desc.getAsString();
            texts.addProperty("zh-CN", text);
            texts.addProperty("en-US", text);
            config.add("desc", texts);
        }
        config.addProperty("apkUrl", str(upgrade, "url") == null ? "" : str(upgrade, "url"));
        return config;
    }
}
