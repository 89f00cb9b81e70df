/*
 * Maps router urls to device page activities. registerPage binds one DevicePageUrlHandler to five
 * url patterns. When the Router hands a url to that handler, the handler asks pageOf for the
 * activity class name, checks that the package resolves the activity and that the class loads,
 * then starts it. The first three patterns are prefixed with .*? so anything before the path
 * matches, while the two mesh urls must match whole; pageOf mirrors this with endsWith for the
 * first three and equals for the mesh ones.
 */
package com.aliyun.iot.ilop.page.device.utils;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.component.router.IUrlHandler;
import com.aliyun.iot.aep.component.router.Router;

/**
 * Registers the router urls of the device pages (groups, group editor, adding the new devices to a group,
 * mesh scenes). ILOPApplication calls registerPage once at start.
 */
public class DeviceRouterHelper {

    /**
     * pageOf matches these by suffix or whole string, so each must stay distinct from the others'
     * endings.
     */
    public static final String URL_DEVICE_GROUP = "page/deviceGroup";
    public static final String URL_GROUP_EDITER = "page/groupEditer";
    public static final String URL_DEPLOY_ADD_GROUP = "page/device/group/deploy/addgroup";
    public static final String URL_MESH_SCENES = "ilop://mesh_scenes";
    public static final String URL_MESH_SCENES_SEND_ING = "ilop://mesh_scnes_send_ing";

    /**
     * Joined with the module-relative class paths in pageOf to form full class names.
     */
    private static final String PAGE_PACKAGE = "com.aliyun.iot.ilop.page.device.";

    public static void registerPage() {
        DevicePageUrlHandler handler = new DevicePageUrlHandler();
        Router.getInstance().registerRegexUrlHandler(".*?" + URL_DEVICE_GROUP, handler);
        Router.getInstance().registerRegexUrlHandler(".*?" + URL_GROUP_EDITER, handler);
        Router.getInstance().registerRegexUrlHandler(".*?" + URL_DEPLOY_ADD_GROUP, handler);
        Router.getInstance().registerRegexUrlHandler(URL_MESH_SCENES, handler);
        Router.getInstance().registerRegexUrlHandler(URL_MESH_SCENES_SEND_ING, handler);
    }

    /**
     * The page a url opens, by the url's end; null for a url of no device page.
     */
    public static String pageOf(String url) {
        if (url == null) {
            return null;
        }
        if (url.endsWith(URL_DEVICE_GROUP)) {
            return PAGE_PACKAGE + "module.devicegroup.view.DeviceGroupActivity";
        } else if (url.endsWith(URL_GROUP_EDITER)) {
            return PAGE_PACKAGE + "module.groupediter.view.GroupEditerActivity";
        } else if (url.endsWith(URL_DEPLOY_ADD_GROUP)) {
            // the group guide sends the new devices (ADDDEVICEDATALIST), which the deploy guide's page reads
            return "com.aliyun.iot.ilop.page.deviceadd.deployguide.view.DeployDeviceAddGroupActivity";
        } else if (url.equals(URL_MESH_SCENES)) {
            // The mesh urls are compared whole, so a prefix or suffix on them gives null.
            return PAGE_PACKAGE + "mesh.scene.detail.MeshScenesActivity";
        } else if (url.equals(URL_MESH_SCENES_SEND_ING)) {
            return PAGE_PACKAGE + "mesh.scene.send.SendIngActivity";
        }
        return null;
    }

    /**
     * A page the manifest names whose class this build does not hold opens nothing.
     */
    private static boolean isBuilt(String page) {
        try {
            // Passing false for initialize means the class is only looked up; its static
            // initialisers do not run.
            Class.forName(page, false, DeviceRouterHelper.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static final class DevicePageUrlHandler implements IUrlHandler {
        public static final String TAG = "DevicePageUrlHandler";

        private DevicePageUrlHandler() {
        }

        @Override
        public void onUrlHandle(Context context, String url, Bundle bundle, boolean bStartForResult, int nRequestCode) {
            // Without a context nothing can start an activity, so the url is dropped without
            // logging.
            if (null == context) {
                return;
            }
            String page = pageOf(url);
            if (page == null) {
                ALog.w(TAG, "un-expected url:" + url);
                return;
            }
            Intent intent = new Intent();
            intent.setClassName(context.getPackageName(), page);
            // Both checks must pass: resolveActivity needs the activity declared in the manifest,
            // and isBuilt needs its class present. If either fails, the url is logged and dropped.
            if (null == intent.resolveActivity(context.getPackageManager()) || !isBuilt(page)) {
                ALog.w(TAG, "no page for url:" + url);
                return;
            }
            if (null != bundle) {
                intent.putExtras(bundle);
            }
            // Starting for a result needs an Activity context; any other context with
            // bStartForResult set opens nothing.
            if (bStartForResult) {
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, nRequestCode);
                }
            } else if (context instanceof Application) {
                // An Application context has no task of its own, so starting from it needs this
                // flag.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else if (context instanceof Activity || context instanceof Service) {
                context.startActivity(intent);
            }
        }
    }
}
