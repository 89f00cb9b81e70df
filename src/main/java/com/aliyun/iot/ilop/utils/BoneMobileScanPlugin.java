package com.aliyun.iot.ilop.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.aliyun.alink.alirn.dev.BoneDevHelper;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.component.scan.IScanPlugin;

import java.util.regex.Pattern;

/**
 * The scan plugin of the plugin debugging page (its "scan" entry opens the scan page): a scanned
 * code that names a debug server, http://ip:port with a port of 8080 to 8089, is saved as the
 * debug server; the server's bundle info is fetched and the page it names opens through the
 * Router. Any other code is left to the other plugins.
 */
public class BoneMobileScanPlugin implements IScanPlugin {

    private static final Pattern IP = Pattern.compile(
            "((?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d))))");
    private static final Pattern PORT = Pattern.compile("^808\\d$");

    @Override
    public boolean executePlugin(final Context context, String decodeResult) {
        if (context == null || TextUtils.isEmpty(decodeResult)) {
            return false;
        }
        Uri uri = Uri.parse(decodeResult.trim());
        String ip = uri.getHost();
        String port = String.valueOf(uri.getPort());
        if (!"http".equalsIgnoreCase(uri.getScheme()) || ip == null
                || !IP.matcher(ip).matches() || !PORT.matcher(port).matches()) {
            return false;
        }

        // 保存调试服务器的 ip 和端口
        BoneDevHelper.saveBoneDebugServer(context, ip, port);
        final BoneDevHelper helper = new BoneDevHelper();
        helper.getBundleInfoAsync(context, ip, port, new BoneDevHelper.OnBondBundleInfoGetListener() {
            @Override
            public void onSuccess(BoneDevHelper.BoneBundleInfo bundleInfo) {
                BoneDevHelper.RouterInfo routerInfo = helper.handleBundleInfo(context, bundleInfo);
                if (routerInfo == null) {
                    return;
                }
                Router.getInstance().toUrl(context, routerInfo.url, routerInfo.bundle);
            }

            @Override
            public void onError(String msg, Exception e) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
        return true;
    }
}
