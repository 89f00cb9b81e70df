package com.aliyun.iot.ilop.page.device.countdown;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The countdowns last set on a device, kept as JSON text in a file of the app's cache, one per key.
 */
public class CountdownDiskCache {
    public final File directory;

    public CountdownDiskCache(Context context) throws IOException {
        directory = new File(context.getCacheDir(), "countdown");
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("cannot make " + directory);
        }
    }

    public void put(String key, JSONObject value) {
        try {
            Files.write(new File(directory, key).toPath(), String.valueOf(value).getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
        }
    }

    /**
     * The text kept under the key; null when none is.
     */
    public String getString(String key) {
        File file = new File(directory, key);
        if (!file.isFile()) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
