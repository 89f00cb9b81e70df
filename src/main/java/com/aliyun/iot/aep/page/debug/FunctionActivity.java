/*
 * Debug menu screen: onCreate closes at once on the public edition, otherwise it lists either a
 * single log entry (publish-develop edition) or twenty-five debug tools, and handleFunctionClick
 * maps the tapped list position to a tool, so the order of the functions array and the switch
 * cases must stay in step. Most entries just start another activity. The log export entry asks
 * Log2Cloud for gzip data, then createLogFile decompresses it through uncompressToString and
 * writes it under the app's files directory. Two entries flip a stored config flag and kill the
 * process three seconds later, and the diagnosis entries keep one DiagnosisBiz in a field that
 * onDestroy stops. login and logout toggle the login field and the menu label through account SDK
 * callbacks.
 */
package com.aliyun.iot.aep.page.debug;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.OpenAccountService;
import com.alibaba.sdk.android.openaccount.callback.LoginCallback;
import com.alibaba.sdk.android.openaccount.callback.LogoutCallback;
import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;
import com.alibaba.sdk.android.openaccount.ui.OpenAccountUIService;
import com.aliyun.alink.linksdk.logextra.upload.Log2Cloud;
import com.aliyun.iot.aep.page.debug.alog.ALogActivity;
import com.aliyun.iot.aep.page.debug.bone.BoneActivity;
import com.aliyun.iot.aep.page.debug.coap.CoapNewActivity;
import com.aliyun.iot.aep.page.debug.crash.CrashActivity;
import com.aliyun.iot.aep.page.debug.diagnosis.DiagnosisBiz;
import com.aliyun.iot.aep.page.debug.distribution.DistributionDebugActivity;
import com.aliyun.iot.debug.DebugForPublishAppActivity;
import com.aliyun.iot.aep.page.debug.helper.HelperActivity;
import com.aliyun.iot.aep.page.debug.language.LanguageActivity;
import com.aliyun.iot.aep.page.debug.mesh.MeshScenesAPITestActivity;
import com.aliyun.iot.aep.page.debug.performance.MonitorActivity;
import com.aliyun.iot.aep.page.debug.plugin.PluginDebugActivity;
import com.aliyun.iot.aep.page.debug.provision.ProductListAct;
import com.aliyun.iot.aep.page.debug.record.PluginRecordActivity;
import com.aliyun.iot.aep.page.debug.rhythm.GroupRhythmActivity;
import com.aliyun.iot.aep.page.debug.rhythm.RhythmActivity;
import com.aliyun.iot.aep.page.debug.scan.ScanTestActivity;
import com.aliyun.iot.aep.page.debug.sdk.DiscoveryDebugActivity;
import com.aliyun.iot.aep.page.debug.sdk.InitSdkDebugActivity;
import com.aliyun.iot.aep.page.debug.web.WebActivity;
import com.aliyun.iot.aep.sdk.framework.config.AConfigure;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.link.ui.component.nav.UIBarItem;
import com.aliyun.iot.link.ui.component.nav.UINavigationBar;
import com.aliyun.iot.utils.EditionUtil;
import com.aliyun.iot.utils.LocationUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

/**
 * 各种详细的Demo列表
 */
public class FunctionActivity extends AppCompatActivity {
    /**
     * Request code for ScanTestActivity; onActivityResult closes this screen when that activity
     * returns RESULT_OK with this code.
     */
    public static final int REQUEST_CODE_SCAN_TEST = 2222;

    public ListView lv_function;

    /**
     * List labels; the index of a label here is the position value that handleFunctionClick
     * switches on.
     */
    public String[] functions;
    public UINavigationBar uiNavigationBar;

    /**
     * Boxed flag set to true by the login success callback and back to false by the logout success
     * callback.
     */
    public Boolean login = false;
    public String publish;
    /**
     * Menu label switched between the logout caption and the login caption by the login and logout
     * success callbacks.
     */
    public TextView topbar_menu_textview;

    public final String TAG = FunctionActivity.class.getSimpleName();

    /**
     * The diagnosis currently running, or null until one of the last two list entries is tapped.
     */
    public DiagnosisBiz diagnosisBiz = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The return matters: without it the code below would look up views on an activity that is
        // finishing and has no layout set, and findViewById would give null.
        if (EditionUtil.isPublicEdition()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_function_list);
        uiNavigationBar = findViewById(R.id.top_bar);
        uiNavigationBar.setTitle(R.string.debug);
        uiNavigationBar.setNavigationBackAction(new UIBarItem.Action() {
            @Override
            public void invoke(View view) {
                finish();
            }
        });
        lv_function = (ListView) findViewById(R.id.lv_function);
        // The publish-develop edition sees only the log entry at position 0, and
        // handleFunctionClick has a matching branch that accepts only that position.
        if (EditionUtil.isPublishDevelop()) {
            functions = new String[]{"日志"};
        } else {
            functions = new String[]{"环境切换",
                    "WEB调试",
                    "Bone调试",
                    "日志",
                    "性能监测",
                    "律动压测",
                    "本地通信压测",
                    "配网压测",
                    "新老插件调试",
                    "获取本地调试日志",
                    "内存泄漏监测",
                    "SDK初始化时间统计",
                    "崩溃捕捉测试",
                    "辅助功能",
                    "多语言本地化测试",
                    "组律动测试",
                    "插件启动日志",
                    "扫码调试",
                    "本地定时扫描",
                    "Mesh场景SDK测试",
                    "Mesh场景API测试",
                    "批量配网成功页测试",
                    "首页显示设备信息",
                    "设备日志诊断",
                    "GY设备日志诊断",
            };
        }
        ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                functions);
        lv_function.setAdapter(listAdapter);
        lv_function.setOnItemClickListener((parent, view, position, id) -> {
            handleFunctionClick(parent, view, position, id);
        });

        // Asked on creation; below API 33 the log export entry at position 9 refuses to run until
        // write storage permission is granted.
        requestPower();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when no diagnosis entry was tapped during this screen's life.
        if (diagnosisBiz != null) {
            diagnosisBiz.stopDiagnosis();
        }
    }

    /**
     * On API 33 (TIRAMISU) and above the check is delegated to LocationUtil for READ_MEDIA_IMAGES;
     * below that, WRITE_EXTERNAL_STORAGE is requested with code 0x1111 only when it is not already
     * granted.
     */
    public void requestPower() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            LocationUtil.checkPermission(this, Manifest.permission.READ_MEDIA_IMAGES);
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0x1111);
            }
        }


    }

    private void handleFunctionClick(AdapterView<?> parent, View view, int position, long id) {
        // The publish-develop list has one entry, so any position but 0 throws; the return keeps
        // the full switch below from also running, where 0 would open a different screen.
        if (EditionUtil.isPublishDevelop()) {
            switch (position) {
                case 0:
                    startActivity(new Intent(this,
                            ALogActivity.class));
                    break;
                default:
                    throw new IllegalStateException("Unexpected value: " + position);
            }
            return;
        }
        // Cases follow the index order of the full functions array, e.g. tapping the fourth label
        // (position 3) opens ALogActivity.
        switch (position) {
            case 0:
                DebugForPublishAppActivity.show(FunctionActivity.this);
                break;
            case 1:
                try {
                    // Probes whether the H5 runtime class is on the classpath; when it is absent,
                    // ClassNotFoundException leads to a toast instead of starting WebActivity.
                    Class.forName("com.aliyun.sdk.lighter.runtime.activity.BHARootActivity");
                    startActivity(new Intent(this, WebActivity.class));
                } catch (ClassNotFoundException e) {
                    Toast.makeText(this, "抱歉，没有引用H5开发包，暂时不能使用", Toast.LENGTH_LONG).show();
                }
                break;
            case 2:
                startActivity(new Intent(this, BoneActivity.class));
                break;
            case 3:
                startActivity(new Intent(FunctionActivity.this,
                        ALogActivity.class));
                break;
            case 4:
                startActivity(new Intent(this, MonitorActivity.class));
                break;
            case 5:
                startActivity(new Intent(this, RhythmActivity.class));
                break;
            case 6:
                startActivity(new Intent(this, CoapNewActivity.class));
                break;
            case 7:
                startActivity(new Intent(this, DistributionDebugActivity.class));
                break;
            case 8:
                startActivity(new Intent(this, PluginDebugActivity.class));
                break;
            case 9:
                // Below API 33, a missing storage permission shows a toast and returns before
                // Log2Cloud is asked for data; on API 33 and above the check is skipped.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                            PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(FunctionActivity.this, "请先打开应用存储权限,否则无法保存日志", Toast.LENGTH_LONG)
                                .show();
                        return;
                    }
                }
                // The callback gets the gzip-compressed log bytes and passes them unchanged to
                // createLogFile.
                Log2Cloud.getInstance().getLogData(new Log2Cloud.GetLogCallback() {
                    @Override
                    public void callback(byte[] data) {
                        createLogFile(data);
                    }
                });
                break;
            case 10:
                final String[] item = new String[]{"关闭", "开启"};
                String isConfig = AConfigure.getInstance().getSpConfig("memory_leak");
                // A stored value of "1" preselects index 1 (开启); any other value, null included,
                // preselects index 0 (关闭).
                final int which = "1".equals(isConfig) ? 1 : 0;
                AlertDialog.Builder builder = new AlertDialog.Builder(FunctionActivity.this);
                builder.setSingleChoiceItems(item, which, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen index is stored as the string "0" or "1", the same form the
                        // preselection check above reads back.
                        AConfigure.getInstance().updateSpConfig("memory_leak", String.valueOf(which));
                        Toast.makeText(FunctionActivity.this.getApplicationContext(), "3秒后重启", Toast.LENGTH_SHORT).show();
                        // The Handler binds to the main looper because item clicks run on the UI
                        // thread; the process is killed 3000 ms later, matching the toast's
                        // three-second notice.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                Process.killProcess(Process.myPid());
                            }
                        }, 3000);
                        dialog.dismiss();
                    }
                });
                builder.show();
                break;
            case 11:
                startActivity(new Intent(this, InitSdkDebugActivity.class));
                break;
            case 12:
                startActivity(new Intent(this, CrashActivity.class));
                break;
            case 13:
                startActivity(new Intent(this, HelperActivity.class));
                break;
            case 14:
                startActivity(new Intent(this, LanguageActivity.class));
                break;
            case 15:
                startActivity(new Intent(this, GroupRhythmActivity.class));
                break;
            case 16:
                startActivity(new Intent(this, PluginRecordActivity.class));
                break;
            case 17:
                // Started for a result so that onActivityResult can close this screen when the
                // scan test returns RESULT_OK.
                startActivityForResult(new Intent(this, ScanTestActivity.class), REQUEST_CODE_SCAN_TEST);
                break;
            case 18:
                startActivity(new Intent(this, DiscoveryDebugActivity.class));
                break;
            case 19:
                break;
            case 20:
                startActivity(new Intent(this, MeshScenesAPITestActivity.class));
                break;
            case 21:
                startActivity(new Intent(this, ProductListAct.class));
                break;
            case 22:
                // Same toggle-and-restart steps as position 10, but for the show_device_info key.
                final String[] item1 = new String[]{"关闭", "开启"};
                String isConfig1 = AConfigure.getInstance().getSpConfig("show_device_info");
                final int which1 = "1".equals(isConfig1) ? 1 : 0;
                AlertDialog.Builder builder1 = new AlertDialog.Builder(FunctionActivity.this);
                builder1.setSingleChoiceItems(item1, which1, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AConfigure.getInstance().updateSpConfig("show_device_info", String.valueOf(which));
                        Toast.makeText(FunctionActivity.this.getApplicationContext(), "3秒后重启", Toast.LENGTH_SHORT).show();
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                Process.killProcess(Process.myPid());
                            }
                        }, 3000);
                        dialog.dismiss();
                    }
                });
                builder1.show();
                break;
            case 23:
                // Each tap on 23 or 24 stops the running diagnosis before replacing diagnosisBiz.
                // onDestroy stops the instance held at that time.
                if (diagnosisBiz != null) {
                    diagnosisBiz.stopDiagnosis();
                }
                diagnosisBiz = new DiagnosisBiz(getApplicationContext(), "AC:D8:29:91:46:5D");
                diagnosisBiz.startDiagnosis();
                break;
            case 24:
                if (diagnosisBiz != null) {
                    diagnosisBiz.stopDiagnosis();
                }
                // Same steps as position 23, with a different address string passed to
                // DiagnosisBiz.
                diagnosisBiz = new DiagnosisBiz(getApplicationContext(), "68:B9:D3:16:45:CE");
                diagnosisBiz.startDiagnosis();
                break;
            // Unreachable with the twenty-five labels above unless the array and the cases drift
            // apart.
            default:
                throw new IllegalStateException("Unexpected value: " + position);
        }
    }

    /**
     * Builds the name "ilop_" plus the current local time plus ".log", decompresses the data,
     * writes it as UTF-8 under files/Log, and posts a toast with the path; any exception instead
     * logs the message and posts a failure toast.
     */
    private void createLogFile(byte[] content) {
        String mFilie = "ilop_";
        OutputStreamWriter outputStreamWriter = null;
        // String.format with no format specifiers returns the pattern unchanged, so fileName holds
        // the date pattern itself, not a name.
        String fileName = String.format("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        SimpleDateFormat dateFormat = new SimpleDateFormat(fileName, Locale.getDefault());
        String timestamp = dateFormat.format(new Date());
        timestamp += ".log";
        timestamp = mFilie + timestamp;
        try {
            String logText = uncompressToString(content);
            if (logText == null) {
                throw new IOException("no log data");
            }
            // mkdirs creates the Log subdirectory on first use; its result is not checked, so a
            // failure surfaces later as an exception from createNewFile or the stream and lands in
            // the catch.
            File path = new File(getFilesDir().getPath() + "/Log");
            if (!path.exists()) {
                path.mkdirs();
            }
            File file = new File(path, timestamp);
            // Two exports within the same second get the same name; FileOutputStream opened
            // without append then truncates and overwrites the earlier file.
            if (!file.exists()) {
                file.createNewFile();
            }
            outputStreamWriter = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            // uncompressToString returns null for null, empty or non-gzip data. That case is
            // rejected above before any file is created, and the catch below reports the failure.
            outputStreamWriter.write(logText);
            outputStreamWriter.flush();
            // Toasts go through the main-thread handler, so they show on the UI thread whichever
            // thread the Log2Cloud callback arrives on.
            ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    LinkToast.makeText(FunctionActivity.this,
                            "日志文件保存在：" + file.getPath())
                            .setGravity(Gravity.CENTER).show();
                }
            });
        } catch (Exception e) {
            // Catches null data, directory or file creation failures and write errors alike, and
            // posts the failure toast to the main thread.
            ILog.e(TAG, e.getMessage());
            ThreadPool.MainThreadHandler.getInstance().post(() ->
                    Toast.makeText(FunctionActivity.this, "日志文件保存失败", Toast.LENGTH_LONG).show());
        } finally {
            // Closes the writer only if it was opened; a close failure is printed and does not
            // change which toast was already posted.
            try {
                if (outputStreamWriter != null) {
                    outputStreamWriter.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null for null or empty input; otherwise it reads the gzip stream in 256-byte chunks,
     * e.g. 600 decompressed bytes arrive as 256, 256 and 88 before read returns -1, and decodes
     * the collected bytes as UTF-8. A bad gzip header or corrupt data raises an IOException, which
     * is logged, and null is returned.
     */
    private String uncompressToString(byte[] compressed) {
        if (null == compressed || compressed.length == 0) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayInputStream in = new ByteArrayInputStream(compressed);
        GZIPInputStream ginzip;
        byte[] buffer = new byte[256];
        int offset = -1;
        try {
            ginzip = new GZIPInputStream(in);
            while ((offset = ginzip.read(buffer)) >= 0) {
                out.write(buffer, 0, offset);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.e("gzip compress error.", e.getMessage());
        }
        return null;
    }

    /**
     * Opens the account SDK login UI; success toasts, sets login to true and switches the label to
     * the logout caption, failure only toasts, and an exception thrown by showLogin itself is
     * shown in a toast.
     */
    public void login() {
        OpenAccountUIService openAccountUIService = OpenAccountSDK.getService(OpenAccountUIService.class);
        try {
            openAccountUIService.showLogin(FunctionActivity.this, new LoginCallback() {
                @Override
                public void onSuccess(OpenAccountSession session) {
                    // 登录成功
                    Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_LONG).show();
                    login = true;
                    topbar_menu_textview.setText("退出");
                }

                @Override
                public void onFailure(int code, String msg) {
                    // 登录失败
                    Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_LONG).show();
                }
            });

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "登录异常" + e.toString(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Mirror of login: success toasts, sets login to false and restores the login caption, failure
     * only toasts, and an exception thrown by logout itself is shown in a toast.
     */
    public void logout() {
        OpenAccountService accountService = OpenAccountSDK.getService(OpenAccountService.class);
        try {
            accountService.logout(getApplicationContext(), new LogoutCallback() {
                @Override
                public void onSuccess() {
                    // 登出成功，后续处理
                    Toast.makeText(getApplicationContext(), "登出成功", Toast.LENGTH_LONG).show();
                    login = false;
                    topbar_menu_textview.setText("登录");
                }

                @Override
                public void onFailure(int code, String msg) {
                    // 登出失败，后续处理
                    Toast.makeText(getApplicationContext(), "登出失败", Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "登出异常" + e.toString(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Every launch through this activity passes here, including plain startActivity calls, which
     * arrive with request code -1; only code 201 finishes this screen right after the launch.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        if (requestCode == 201) {
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes or results leave the screen open; only a successful return from the
        // scan test closes it.
        if (requestCode == REQUEST_CODE_SCAN_TEST && resultCode == RESULT_OK) {
            finish();
        }
    }
}
