/*
 * Turns a JSON properties string into a flat string map and records it, with page and arg when
 * given, as one user-track event.
 */
package com.aliyun.alink.business.ut;

import com.aliyun.alink.linksdk.tools.ut.AUserTrack;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

/** Business tracking: an event with a page, an argument and its properties as a JSON object. */
public class UTBusiness {
    public static void sendUTEvent(String event, String page, String arg, String propertiesJson) {
        Map<String, String> properties = new HashMap<>();
        if (propertiesJson != null && !propertiesJson.isEmpty()) {
            // Gson throws on malformed JSON, so bad propertiesJson ends the call without
            // recording; well-formed JSON that is not an object contributes no properties.
            JsonElement parsed = JsonParser.parseString(propertiesJson);
            if (parsed.isJsonObject()) {
                for (Map.Entry<String, JsonElement> entry : ((JsonObject) parsed).entrySet()) {
                    JsonElement value = entry.getValue();
                    // Primitives keep their text ("3", "true"), while nested objects, arrays and
                    // JSON null are stored as JSON text.
                    properties.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : new Gson().toJson(value));
                }
            }
        }
        // Added after the JSON, so page and arg replace keys of the same name from it.
        if (page != null && !page.isEmpty()) {
            properties.put("page", page);
        }
        if (arg != null && !arg.isEmpty()) {
            properties.put("arg", arg);
        }
        AUserTrack.record(event, properties);
    }
}
