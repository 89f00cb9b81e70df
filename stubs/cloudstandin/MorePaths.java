/*
 * Stands in for more of the smart-home cloud's services: the account's "report problems automatically" switch
 * (/feedback/autoupload/status/get|set) and the app-upgrade config file the upgrade checker reads by GET
 * (/tms/ilop-app-upgrade-config.json, /tms/ilop-app-upgrade-config-online.json), both from the stand-in's state.
 */
package cloudstandin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import static cloudstandin.CloudStandIn.num;
import static cloudstandin.CloudStandIn.str;

final class MorePaths {

    /** The config files the upgrade checker reads: the test editions' and the public editions'. */
    private static final String[] UPGRADE_CONFIG_FILES = {"/tms/ilop-app-upgrade-config.json", "/tms/ilop-app-upgrade-config-online.json"};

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
    }

    /**
     * Answers the plain files the app reads by GET (not the API's envelope); false for any other path.
     * The upgrade config: {versionCode, versionName, desc: {locale: text}, apkUrl} from the state's appUpgrade.
     */
    static boolean serveFile(CloudStandIn cloud, HttpExchange exchange, String path) throws IOException {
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

    private static JsonObject upgradeConfig(JsonObject upgrade) {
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
