/*
 * Feeds the inherited PresetPluginWorker the preset plugin zip as a stream opened on a file given
 * at construction. A null path, a missing path or a directory gives a null stream instead of an
 * error.
 */
package com.aliyun.iot.aep.page.rn;

import android.content.Context;

import com.aliyun.alink.page.rn.preset.BonePluginPresettingManager;
import com.aliyun.alink.page.rn.preset.PresetPluginWorker;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Installs the preset plugins of a zip file on the device; none when the file is missing.
 */
public class FilePresetPluginWorker extends PresetPluginWorker {
    public final File pluginFile;

    public FilePresetPluginWorker(Context context, BonePluginPresettingManager presettingManager, File pluginFile) {
        super(context, presettingManager);
        this.pluginFile = pluginFile;
    }

    @Override
    public InputStream openPresetStream() {
        try {
            // isFile() is false for directories as well as for missing paths. The stream that is
            // returned passes to the caller, which must close it.
            return pluginFile != null && pluginFile.isFile() ? new FileInputStream(pluginFile) : null;
        } catch (IOException e) {
            return null;
        }
    }
}
