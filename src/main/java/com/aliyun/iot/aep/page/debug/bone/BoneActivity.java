/*
 * Debug screen that lists three actions: enter a debug server ip and port, open the scan page, or
 * clear a cache. On Android 6.0 and above, the ip action first requires overlay permission, which
 * is checked and requested through reflection on Settings. The ip dialog is prefilled from
 * BoneDevHelper, and on confirm handleIP validates the input, saves it, fetches bundle info
 * asynchronously and routes to the URL built from it. Any failure along that path ends in a toast
 * or a silent return.
 */
package com.aliyun.iot.aep.page.debug.bone;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.alink.alirn.dev.BoneDevHelper;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.page.debug.R;
import com.aliyun.iot.aep.page.util.ASlideDialog;
import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.utils.CacheUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.regex.Pattern;

/**
 *
 * 骨骼bundle开发提供的页面，扫码以及手动输入ip页面
 *
 */
public class BoneActivity extends BaseActivity {


    /**
     * Assigned in onCreate; the order of its adapter items decides which switch case each tap
     * reaches.
     */
    public ListView lv_debug;


    /**
     * 处理用户输入的 IP 地址和 端口信息 (IP/端口的输入对话框 ip地址展示需要做正则校验)
     *
     * @param ip   输入的 ip 地址
     * @param port 服务端口
     */
    private void handleIP(String ip, String port) {
        // ip 进行正则校验
        if (!Pattern.matches("((?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d))))", ip)) {
            Toast.makeText(BoneActivity.this, R.string.rncontainer_illeagel_ip_address, Toast.LENGTH_SHORT).show();
            return;
        }
        // port 进行正则校验
        if (!Pattern.matches("^808\\d$", port)) {
            // The port must be exactly four digits from 8080 to 8089: "8081" passes, while "8090"
            // and "80" fail. Neither failure saves or fetches anything.
            Toast.makeText(BoneActivity.this, R.string.rncontainer_illeagel_port, Toast.LENGTH_SHORT).show();
            return;
        }

        // 保存调试服务器的 ip 和端口
        BoneDevHelper.saveBoneDebugServer(this, ip, port);

        // 进行 bundle 信息拉取获取
        new BoneDevHelper().getBundleInfoAsync(this, ip, port, new BoneDevHelper.OnBondBundleInfoGetListener() {
            // The server was saved before the fetch started, so it stays stored whether this
            // callback or onError runs.
            @Override
            public void onSuccess(BoneDevHelper.BoneBundleInfo info) {
                // 拉取 url/bundle 成功跳转到指定的Bundle页面
                BoneDevHelper.RouterInfo routerInfo = new BoneDevHelper().handleBundleInfo(BoneActivity.this, info);
                // A null route from handleBundleInfo means there is nowhere to go, so the screen
                // stays as it is without a message.
                if (routerInfo == null) {
                    return;
                }

                // 跳转到指定的 URL
                Router.getInstance().toUrl(BoneActivity.this, routerInfo.url, routerInfo.bundle);
            }

            @Override
            public void onError(String toast, Exception e) {
                // The toast text comes from the helper, and the stack trace is printed only when
                // an exception came with it.
                Toast.makeText(BoneActivity.this, toast, Toast.LENGTH_SHORT).show();
                if (e != null) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 反射方式跳转6.0以上权限设置界面
     *
     * @param context 跳转上下文 activiy 为合理
     */
    private void highVersionJump2PermissionActivity(Context context) {
        // Any failure, such as a missing field or no activity to handle the intent, is swallowed,
        // so the user simply stays on this screen. The package URI points the settings page at
        // this app, and NEW_TASK lets a non-activity context start it.
        try {
            // 此为 Settings.ACTION_MANAGE_OVERLAY_PERMISSION 反射方式
            Field permissionField = Settings.class.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");
            Intent intent = new Intent(permissionField.get(null).toString());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            context.startActivity(intent);
        } catch (Exception ignore) {
        }
    }

    /**
     * 反射方式检查 6.0 以上的版本权限
     *
     * @param context 上下文，推荐 activiy 为合理
     * @return 是否含有权限
     */
    private boolean highVersionPermissionCheck(Context context) {
        // Settings.canDrawOverlays is called by reflection with a null receiver because it is a
        // static method.
        try {
            // 此为 Settings.canDrawOverlays 反射检查
            Method permissionMethod = Settings.class.getDeclaredMethod("canDrawOverlays", Context.class);
            return (Boolean) permissionMethod.invoke(null, context);
        } catch (Exception ignore) {
        }
        // Falls back to false when reflection fails, so callers treat an error as missing
        // permission and send the user to settings.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setAppBarColorWhite();
        setContentView(R.layout.activity_webswitch);

        ((ImageView) findViewById(R.id.topbar_back_imageview)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BoneActivity.this.finish();
            }
        });

        ((TextView) findViewById(R.id.topbar_title_textview)).setText(R.string.bone_debug);

        // The positions 0, 1 and 2 of these strings map to the switch cases below, so reordering
        // them changes what each item does.
        String[] debugs = {getResources().getString(R.string.ip_debug), getResources().getString(R.string.scan_debug), getResources().getString(R.string.clear_bone_cache)};
        lv_debug = (ListView) findViewById(R.id.lv_debug);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, debugs);
        lv_debug.setAdapter(adapter);
        lv_debug.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                switch (i) {
                    case 0:
                        // 检查 6.0 以上权限
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // Without the permission, the settings page is opened and the dialog
                            // is not shown; the user must tap the item again after granting it.
                            if (!highVersionPermissionCheck(BoneActivity.this)) {
                                highVersionJump2PermissionActivity(BoneActivity.this);
                                Toast.makeText(BoneActivity.this, "请先打开悬浮窗权限", Toast.LENGTH_LONG).show();
                                return;
                            }
                        }

                        // 获取本地保存的调试服务器 ip 和 port
                        final String ip = BoneDevHelper.readBoneDebugServer(BoneActivity.this);
                        final String port = BoneDevHelper.getBoneDebugServerPort(BoneActivity.this);


                        // The edit fields are filled with the stored ip and port, so the last
                        // saved server can be confirmed unchanged.
                        final Dialog dialog = ASlideDialog.newInstance(BoneActivity.this, ASlideDialog.Gravity.Center, R.layout.rncontainer_debug_ip_dialog);
                        final EditText editText = (EditText) dialog.findViewById(R.id.rncontainer_debug_ip_edittext);
                        editText.setText(ip);
                        final EditText portText = (EditText) dialog.findViewById(R.id.rncontainer_debug_port_edittext);
                        portText.setText(port);
                        dialog.findViewById(R.id.rncontainer_debug_ip_ok_textview).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 再次检查 6.0 以上权限
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    // Checked again because the permission can be revoked while
                                    // the dialog is open. Returning here keeps the dialog and the
                                    // typed text.
                                    if (!highVersionPermissionCheck(BoneActivity.this)) {
                                        highVersionJump2PermissionActivity(BoneActivity.this);
                                        return;
                                    }
                                }

                                final String inputIP = editText.getText().toString();
                                final String inputPort = portText.getText().toString();
                                handleIP(inputIP, inputPort);
                                // Dismissed whether or not handleIP accepted the input, so
                                // rejected values must be typed again after reopening the dialog.
                                dialog.dismiss();
                            }
                        });
                        dialog.findViewById(R.id.rncontainer_debug_ip_cancel_textview).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        // Tapping outside closes the dialog just like the cancel button, with
                        // nothing saved.
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();

                        break;
                    case 1:
                        Router.getInstance().toUrl(BoneActivity.this, "page/scan");
                        break;
                    case 2:
                        CacheUtils.clearBoneCache();
                    default:
                        break;
                }
            }
        });

    }
}
