/*
 * start creates the HTTP client once and stop drops it. upload reads the client under the lock,
 * builds one JSON body from all the logs and posts it synchronously. Every failure comes back as
 * false, never as an exception.
 */
package com.alibaba.analytics.core.upload.uploader;

import com.alibaba.analytics.core.model.LogItem;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends stored logs to the log collector: a POST of {"params":{"logs":[...]}} to the cloud's
 * /log/upload (the system property iot.api.base names the cloud); the logs count as sent when
 * the answer's code is 200.
 */
public class Uploader {
    public static final String PATH = "/log/upload";
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    private OkHttpClient mClient;

    public synchronized void start() {
        if (mClient == null) {
            mClient = new OkHttpClient();
        }
    }

    public synchronized void stop() {
        mClient = null;
    }

    public boolean upload(List<LogItem> logs) {
        OkHttpClient client;
        synchronized (this) {
            // The client is read under the lock but used outside it, so a slow upload never blocks
            // start or stop. A stop during a request does not cancel it.
            client = mClient;
        }
        String base = System.getProperty("iot.api.base");
        if (client == null || base == null) {
            // If the uploader is not started or no cloud is named, nothing is sent. UploadTask
            // deletes logs only on true, so the logs stay stored.
            return false;
        }
        JsonArray items = new JsonArray();
        for (LogItem log : logs) {
            JsonObject item = new JsonObject();
            item.addProperty("priority", log.priority);
            item.addProperty("time", log.time);
            item.addProperty("content", log.content);
            items.add(item);
        }
        JsonObject params = new JsonObject();
        params.add("logs", items);
        JsonObject request = new JsonObject();
        request.addProperty("apiVer", "1.0.0");
        JsonObject body = new JsonObject();
        body.addProperty("id", UUID.randomUUID().toString());
        body.addProperty("version", "1.0");
        body.add("request", request);
        body.add("params", params);
        okhttp3.Request httpRequest = new okhttp3.Request.Builder()
                .url(base + PATH)
                .post(RequestBody.create(JSON_TYPE, body.toString()))
                .build();
        // execute blocks this thread until the answer arrives; try-with-resources closes the
        // response.
        try (Response response = client.newCall(httpRequest).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return false;
            }
            JsonObject answer = com.google.gson.JsonParser.parseString(response.body().string()).getAsJsonObject();
            // Any of these counts as failure: a missing code, a code other than 200, a non-numeric
            // code, or a body that is not a JSON object.
            return answer.has("code") && answer.get("code").getAsInt() == 200;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }
}
