/*
 * Base class for bundle-manager initialize workers that unpack a preset plugin zip and register
 * each plugin in it. onInitialize takes the stream from a subclass and stops early if the manager
 * reports presetting done. Otherwise it unzips into cacheDir/preset, installs each child folder,
 * then marks presetting done. Each plugin folder needs a router.json with a pluginUrl, plus a
 * resource folder. Folders named bone-mobile are registered as JS SDKs. The others get a router
 * entry and, when the URL carries configId, a DSL entry from dsl.json plus a background preload.
 */
package com.aliyun.alink.page.rn.preset;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.alirn.preload.JSSDKManager;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.page.rn.router.DSLManager;
import com.aliyun.alink.page.rn.router.RouterManager;
import com.aliyun.iot.aep.component.bundlemanager.BundleManager;
import com.aliyun.iot.aep.component.bundlemanager.bean.Result;
import com.aliyun.iot.aep.component.bundlemanager.initializer.InitializeWorker;
import com.aliyun.iot.aep.component.bundlemanager.installer.BundleLocalInstaller;
import com.aliyun.iot.aep.page.rn.BackgroundPreloader;
import com.aliyun.iot.aep.page.rn.DslConfig;
import com.aliyun.iot.aep.page.rn.PresetFileUtils;
import com.aliyun.iot.aep.page.rn.ZipUtils;

import java.io.File;
import java.io.InputStream;

public abstract class PresetPluginWorker implements InitializeWorker {
    public static String routerFileName = "router.json";
    public static String dslFileName = "dsl.json";
    public static String resourceDirName = "resource";
    public static String presetDirName = "preset";

    public BundleLocalInstaller localInstaller;
    public Context context;
    public BonePluginPresettingManager presettingManager;

    public PresetPluginWorker(Context context, BonePluginPresettingManager presettingManager) {
        this.context = context;
        this.presettingManager = presettingManager;
        localInstaller = BundleManager.getInstance().getService(BundleLocalInstaller.class);
    }

    /**
     * Subclasses supply the zip stream. Returning null ends the run without touching any state,
     * and the try-with-resources in onInitialize closes whatever is returned.
     */
    public abstract InputStream openPresetStream();

    @Override
    public void onInitialize() {
        try (InputStream inputStream = openPresetStream()) {
            ALog.d("BoneKit", "plugin-preset  start");
            if (inputStream != null) {
                // The check sits inside the try block, so the opened stream is still closed on
                // this early return.
                if (presettingManager.isPresetDone()) {
                    return;
                }

                extractPresetZip(inputStream);
                File file = new File(context.getCacheDir(), presetDirName);
                // Every entry is passed on, since installPresetPlugin itself skips non-directories
                // and folders lacking router.json.
                for (File inner : file.listFiles()) {
                    installPresetPlugin(inner);
                }
                // Reached only if extraction and the loop finish without throwing.
                // installPresetPlugin catches its own exceptions, so one failed plugin doesn't
                // block marking done. An unzip failure skips this step, and the next run tries
                // again.
                presettingManager.markPresetDone();
                ALog.d("BoneKit", "plugin-preset  success");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ALog.d("BoneKit", "plugin-preset  failure " + e.getMessage());
        } finally {
            ALog.d("BoneKit", "plugin-preset  end");
        }
    }

    private void extractPresetZip(InputStream inputStream) {
        File presetDir = new File(context.getCacheDir(), presetDirName);
        // Earlier extracted content is deleted first, so folders left from a previous zip aren't
        // installed again.
        PresetFileUtils.delete(presetDir);
        ZipUtils.unzip(inputStream, presetDir);
    }

    private void installPresetPlugin(File pluginDir) {
        try {
            if (!pluginDir.exists() || !pluginDir.isDirectory()) {
                return;
            }


            File routerFile = new File(pluginDir, routerFileName);
            if (!routerFile.exists()) {
                return;
            }

            JSONObject routerObject = PresetFileUtils.readJson(routerFile);
            String pluginUrl = routerObject.getString("pluginUrl");
            String routeCode = "link://router/" + pluginDir.getName();

            if (TextUtils.isEmpty(pluginUrl)) {
                return;
            }

            ALog.d("BoneKit", "plugin-preset  start preset plugin :" + routeCode);
            File resourceDir = new File(pluginDir, resourceDirName);
            if (localInstaller != null) {
                // Any result code other than 200 stops this plugin before any JS SDK, router or
                // DSL registration.
                Result result = localInstaller.installLocalPlugin(pluginUrl, resourceDir);
                if (result.code != 200) {
                    ALog.e("BoneKit", String.format("plugin-preset  preset plugin %s error: %s", pluginUrl, result.message));
                    return;
                } else {
                    ALog.d("BoneKit", String.format("plugin-preset  preset plugin %s success ", routeCode));
                    // Folder names starting with "bone-mobile", in any letter case, are registered
                    // with JSSDKManager instead of the router.
                    if (pluginDir.getName().toLowerCase().startsWith("bone-mobile")) {
                        ALog.d("BoneKit", "plugin-preset  add baseJs:" + pluginUrl);
                        JSSDKManager.getInstance(context).addJSSDK(pluginUrl);
                    } else {
                        // An existing router entry (default-policy lookup) is kept, so the preset
                        // only fills in missing ones. The stored value is router.json serialised
                        // again.
                        if (RouterManager.getInstance().getRouter(routeCode) == null) {
                            ALog.d("BoneKit", "plugin-preset  add router:" + routeCode);
                            RouterManager.getInstance().putRouter(routeCode, routerObject.toJSONString());
                        }
                        // Taken from the configId query parameter: a pluginUrl ending in
                        // "?configId=42" gives cid "42". Without it, no DSL is stored.
                        String cid = Uri.parse(pluginUrl).getQueryParameter("configId");
                        if (!TextUtils.isEmpty(cid)) {
                            if (DSLManager.getInstance().getDSL(cid) == null) {
                                ALog.d("BoneKit", "plugin-preset  add dsl,cid: " + cid);
                                File dslFile = new File(pluginDir, dslFileName);
                                // putDSL drops empty text, but DslConfig and the preload still run
                                // on whatever was read.
                                String dsl = PresetFileUtils.readText(dslFile);
                                DSLManager.getInstance().putDSL(cid, dsl);
                                DslConfig dslData = new DslConfig(dsl);
                                BackgroundPreloader.preload(dslData.getBackground(), null);

                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Per-plugin errors end here, so the loop in onInitialize moves on to the next folder.
            e.printStackTrace();
        }

    }


}
