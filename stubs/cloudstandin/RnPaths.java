/*
 * Stands in for the smart-home cloud's plugin storage (the CDN the React Native plugin packages are fetched from):
 * each seeded plugin with a seed folder stubs/cloudstandin/plugins/<alias>/ (its spec bone.json: runtime, sdkVer,
 * entryUrl relative to the package; its JS files) gets, at start, a zip of that folder served by GET /rn/<alias>.zip,
 * its files served by GET /rn/<alias>/<file>, and in its plugin detail the "package" (zipUrl, md5, size, urlPrefix,
 * version) and the "boneConfig" (the spec, its entryUrl under the package's URL prefix) the bundle manager reads.
 * A plugin marked "baseBundle" (the base JS SDK) gets its entry file's URL as its pluginUrl, and
 * /open/app/mobile/base/bundle/url/query answers the URLs of those for the runtimes asked for.
 */
package cloudstandin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static cloudstandin.CloudStandIn.str;

final class RnPaths {

    /** The plugins' seed folders, one per plugin alias. */
    static final String PLUGIN_SEED_DIR = "stubs/cloudstandin/plugins";

    private final CloudStandIn cloud;
    /** The packages by plugin alias. */
    private final Map<String, byte[]> packages = new HashMap<>();

    private RnPaths(CloudStandIn cloud) {
        this.cloud = cloud;
    }

    static void register(CloudStandIn cloud, HttpServer server) {
        RnPaths rn = new RnPaths(cloud);
        rn.pack();
        server.createContext("/rn/", rn::serve);
        cloud.paths.put("/open/app/mobile/base/bundle/url/query", (q, c) -> {
            JsonArray runtimes = q.has("runtimes") && q.get("runtimes").isJsonArray() ? q.getAsJsonArray("runtimes") : new JsonArray();
            JsonArray urls = new JsonArray();
            for (JsonElement element : cloud.list("plugins")) {
                JsonObject plugin = element.getAsJsonObject();
                if (!plugin.has("baseBundle") || !plugin.get("baseBundle").getAsBoolean() || !plugin.has("boneConfig")) continue;
                String runtime = str(plugin.getAsJsonObject("boneConfig"), "runtime");
                if (runtimes.size() == 0 || runtimes.contains(new JsonPrimitive(runtime))) urls.add(str(plugin, "pluginUrl"));
            }
            return urls;
        });
    }

    /** Builds each seeded plugin's package from its folder and puts its package and spec into its detail. */
    private void pack() {
        for (JsonElement element : cloud.list("plugins")) {
            JsonObject plugin = element.getAsJsonObject();
            String alias = str(plugin, "alias");
            File folder = new File(PLUGIN_SEED_DIR, alias == null ? "" : alias);
            File specFile = new File(folder, "bone.json");
            if (alias == null || !specFile.isFile()) continue;
            try {
                byte[] zip = zip(folder);
                packages.put(alias, zip);
                String prefix = cloud.base() + "/rn/" + alias + "/";
                JsonObject spec = JsonParser.parseString(new String(Files.readAllBytes(specFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
                spec.addProperty("entryUrl", prefix + str(spec, "entryUrl"));
                JsonObject pkg = new JsonObject();
                pkg.addProperty("zipUrl", cloud.base() + "/rn/" + alias + ".zip");
                pkg.addProperty("md5", CloudStandIn.md5(zip));
                pkg.addProperty("size", zip.length);
                pkg.addProperty("urlPrefix", prefix);
                pkg.addProperty("version", str(plugin, "version"));
                plugin.add("package", pkg);
                plugin.add("boneConfig", spec);
                if (plugin.has("baseBundle") && plugin.get("baseBundle").getAsBoolean()) plugin.addProperty("pluginUrl", str(spec, "entryUrl"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** The folder's files, by their names, in name order. */
    private static byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        File[] files = folder.listFiles(File::isFile);
        Arrays.sort(files);
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (File file : files) {
                ZipEntry entry = new ZipEntry(file.getName());
                entry.setTime(file.lastModified());
                out.putNextEntry(entry);
                out.write(Files.readAllBytes(file.toPath()));
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** GET /rn/<alias>.zip: the package; GET /rn/<alias>/<file>: one file of it. */
    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/rn/".length());
        byte[] body = null;
        if (!"GET".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        if (path.endsWith(".zip") && !path.contains("/")) {
            body = packages.get(path.substring(0, path.length() - ".zip".length()));
        } else if (path.indexOf('/') > 0 && !path.contains("..")) {
            String alias = path.substring(0, path.indexOf('/'));
            File file = new File(new File(PLUGIN_SEED_DIR, alias), path.substring(alias.length() + 1));
            if (packages.containsKey(alias) && file.isFile()) body = Files.readAllBytes(file.toPath());
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
