package com.aliyun.iot.aep.page.rn;

import android.content.Context;

import com.aliyun.alink.page.rn.preset.BonePluginPresettingManager;
import com.aliyun.alink.page.rn.preset.PresetPluginWorker;

import java.io.IOException;
import java.io.InputStream;

/**
 * Installs the preset plugins packed in the app's assets (a zip by name); none when the app has
 * no such asset.
 */
public class AssetPresetPluginWorker extends PresetPluginWorker {
    public final String zipName;

    public AssetPresetPluginWorker(Context context, BonePluginPresettingManager presettingManager, String zipName) {
        super(context, presettingManager);
        this.zipName = zipName;
    }

    @Override
    public InputStream openPresetStream() {
        try {
            return context.getAssets().open(zipName);
        } catch (IOException e) {
            return null;
        }
    }
}
