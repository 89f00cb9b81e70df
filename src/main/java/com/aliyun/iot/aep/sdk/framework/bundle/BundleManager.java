/*
 * Turns the page configuration assets into PageConfigure objects and passes them to a register.
 * init asks loadPageConfigures for the list and calls the register once for each entry, in list
 * order. Loading tolerates bad input: a missing directory, or a file that cannot be read or
 * parsed, is only logged. A broken file therefore drops its own bundle and leaves the others
 * registered.
 */
package com.aliyun.iot.aep.sdk.framework.bundle;

import android.app.Application;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads the page configuration from the app's assets (every .json file under bundle_configs/, in
 * name order, each a PageConfigure) and hands each bundle to the register.
 */
public class BundleManager {
    private static final String TAG = "BundleManager";

    public static final String CONFIG_DIR = "bundle_configs";

    public static void init(Application application, IBundleRegister register) {
        // Either argument being null makes init do nothing, and no assets are read.
        if (application == null || register == null) {
            return;
        }
        for (PageConfigure configure : loadPageConfigures(application)) {
            register.registerPage(application, configure);
        }
    }

    public static List<PageConfigure> loadPageConfigures(Application application) {
        List<PageConfigure> configures = new ArrayList<>();
        String[] names;
        try {
            names = application.getAssets().list(CONFIG_DIR);
        } catch (IOException e) {
            Log.e(TAG, "no page configuration", e);
            return configures;
        }
        if (names == null) {
            return configures;
        }
        // Sorting fixes the registration order by file name, whatever order the asset listing
        // gives, so a.json registers before b.json.
        Arrays.sort(names);
        Gson gson = new Gson();
        for (String name : names) {
            // Any file in the directory that does not end in .json is skipped.
            if (!name.endsWith(".json")) {
                continue;
            }
            try (InputStream in = application.getAssets().open(CONFIG_DIR + "/" + name);
                 Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                PageConfigure configure = gson.fromJson(reader, PageConfigure.class);
                // Gson answers null for an empty file, which is dropped rather than added.
                if (configure != null) {
                    configures.add(configure);
                }
            } catch (IOException | JsonParseException e) {
                Log.e(TAG, "bad page configuration " + name, e);
            }
        }
        return configures;
    }
}
