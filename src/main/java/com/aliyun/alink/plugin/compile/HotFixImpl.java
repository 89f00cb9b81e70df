/*
 * Adapts the hot-fix plugin interface to Sophix. initSophix configures and initializes the patch
 * manager, and queryAndLoadNewPatch asks it for newer patches. Both return early for customized
 * builds whose hot-fix switch is off. The load callback logs the outcome and ends the process when
 * a patch needs a restart. The UT methods do nothing, and crashApiExit passes an exit notice to
 * the crash SDK only when an instance exists.
 */
package com.aliyun.alink.plugin.compile;

import android.app.Application;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.customize.Customize;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.utils.IHotFixPlugin;
import com.taobao.sophix.SophixManager;
import com.taobao.sophix.listener.PatchLoadStatusListener;
import com.uc.crashsdk.export.CrashApi;

public class HotFixImpl implements IHotFixPlugin {

    public void initUT(AApplication application) {
    }

    @Override
    public void startUT() {
    }

    @Override
    public void crashApiExit() {
        if(CrashApi.getInstance() != null) {
            CrashApi.getInstance().onExit();
        }
    }

    @Override
    public void initSophix(Application context, boolean debug) {
        // Customized builds with the hot-fix switch off skip Sophix entirely. queryAndLoadNewPatch uses
        // the same guard, so it never runs without initialize.
        if(Customize.getInstance().isCustomized() && !Customize.getInstance().isEnable(Customize.SWITCH_HOTFIX)) {
            return;
        }

        // The whole configuration chain and the debug flag are applied before initialize, which is
        // called last.
        SophixManager mgr = SophixManager.getInstance().setContext(context);
        // The version reported to Sophix is BuildConfig.VERSION_NAME, 0.0.1 here, not the host
        // app's own version.
        mgr.setAppVersion(BuildConfig.VERSION_NAME)
                .setAesKey(null)
                .setSecretMetaData("YOUR_APP_ID", "YOUR_APP_SECRET", "YOUR_RSA_PRIVATE_KEY")
                .setPatchLoadStatusStub(new PatchLoadStatusListener() {
                    @Override
                    public void onLoad(final int mode, final int code, final String info, final int handlePatchVersion) {
                        // 补丁加载回调通知
                        if (code == 1) {
                            // 表明补丁加载成功
                            ILog.d("JC", "补丁加载成功");
                        } else if (code == 12) {
                            // 表明新补丁生效需要重启
                            ILog.d("JC", "新补丁生效需要重启. 开发者可提示用户或者强制重启;");
                            // The process is ended right away rather than waiting for the user, so
                            // the new patch takes effect on the next launch.
                            SophixManager.getInstance().killProcessSafely();
                        } else {
                            // 其它错误信息
                            ILog.e("JC", "其它错误信息, 查看PatchStatus类说明");
                        }
                    }
                });

        // When debug is false, setEnableDebug is never called, leaving Sophix's default setting.
        if(debug) {
            mgr.setEnableDebug(true);
        }
        mgr.initialize();
    }

    @Override
    public void queryAndLoadNewPatch() {
        if(Customize.getInstance().isCustomized() && !Customize.getInstance().isEnable(Customize.SWITCH_HOTFIX)) {
            return;
        }

        SophixManager.getInstance().queryAndLoadNewPatch();
    }
}
