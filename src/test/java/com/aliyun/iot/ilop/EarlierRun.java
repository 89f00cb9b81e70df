package com.aliyun.iot.ilop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.aliyun.alink.linksdk.logextra.upload.OSSManager;
import com.aliyun.alink.linksdk.tmp.api.DeviceManager;
import com.aliyun.iot.aep.oa.page.task.LoginTask;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientImpl;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.base.ApiDataCallBack;
import com.aliyun.iot.ilop.page.device.device.DeviceDataCenter;
import com.aliyun.iot.modules.api.IHomeModule;
import com.aliyun.iot.modules.base.ModuleManager;
import com.aliyun.iot.utils.GuideUtil;
import com.aliyun.iot.utils.UserHomeCachHelper;

import com.alibaba.sdk.android.openaccount.ui.ui.LoginActivity;
import com.aliyun.iot.ilop.page.home.AgreementActivity;
import com.aliyun.iot.ilop.page.home.HomeActivity;
import com.aliyun.iot.ilop.startpage.list.main.loginwelcome.LoginWelcomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.TempDirectory;

import java.lang.reflect.Field;
import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;

/**
 * A new process of the program (nothing kept from an earlier test), and a new user who signs in on the pages as a
 * user does; the sign-in page's task for an account that signs in while another is signed in.
 */
public class EarlierRun {

    /** The test whose start newProcess made fresh (each test has its own temporary directory). */
    private static TempDirectory freshFor;

    /**
     * As in a new process: nothing is left from an earlier test's run in this JVM (a test class's tests share its
     * classes). The earlier run's requests still under way are cancelled, and its token-invalid listener and token
     * dropped, so that no late answer signs the new start out; the API client, the credential manager, the login
     * adapter with its session, the SDK context, the debug environment, the home check, the chosen home, the devices
     * and products the sign-out clears, the cached answers' and rhythm's preferences (an earlier test's files), the
     * event buses and local broadcasts with the earlier pages listening, the log store's client of the earlier
     * cloud (its address) and the base JS SDK's list (the earlier cloud's URLs) are made anew when the program next asks for them. Every
     * start goes through here, before the test's application is created (for a new user, whose start sets up no SDK,
     * it may come just after); a second call in the same test leaves that test's start as it is.
     */
    public static void newProcess() throws ReflectiveOperationException {
        if (freshFor == RuntimeEnvironment.getTempDirectory()) return;
        freshFor = RuntimeEnvironment.getTempDirectory();
        IoTCredentialManageImpl credential = (IoTCredentialManageImpl) emptied(IoTCredentialManageImpl.class, "instance");
        if (credential != null) {
            credential.setIotTokenInvalidListener(null);
            credential.clearIoTCredential();
        }
        IoTAPIClientImpl client = (IoTAPIClientImpl) emptied(IoTAPIClientImpl.class, "instance");
        if (client != null) {
            Field http = IoTAPIClientImpl.class.getDeclaredField("httpClient");
            http.setAccessible(true);
            ((OkHttpClient) http.get(client)).dispatcher().cancelAll();
        }
        emptied(LoginBusiness.class, "loginAdapter");
        emptied(de.greenrobot.event.EventBus.class, "defaultInstance");
        emptied(org.greenrobot.eventbus.EventBus.class, "defaultInstance");
        emptied(LocalBroadcastManager.class, "mInstance");
        emptied(com.aliyun.iot.datamanager.DataStoreUtil.class, "sp");
        emptied(com.aliyun.alink.linksdk.rhythm.RhythmCache.class, "sp");
        com.aliyun.iot.SDKHelper.iotContext = null;
        com.aliyun.iot.debug.Env.instance = null;
        GuideUtil.isQueryOnGoing = false;
        GuideUtil.sCallBack = null;
        UserHomeCachHelper.setUserSelectHomeId("");
        DeviceDataCenter.getDeviceDataCenter().clearAllDevice();
        DeviceManager.getInstance().clearBasicDataList();
        ApplicationHelper.globalProductList.clear();
        OSSManager.getInstance().ossClient = null;
        OSSManager.getInstance().expiredAt = 0;
        WelcomePage.opened.clear();
        // the base JS SDK's URLs an earlier run's cloud answered
        com.aliyun.alink.alirn.preload.JSSDKManager.instance = null;
    }

    /** Empties a static field (the program makes its object anew when next asked for it) and gives what it held. */
    private static Object emptied(Class<?> owner, String name) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        Object held = field.get(null);
        field.set(null, null);
        return held;
    }

    /** The home the last signInOnThePages was routed to (its intent, resolved to HomeActivity), for the test to open. */
    public static Intent routedHome;

    /**
     * The account signed in as a user does it: from the launcher's splash, the welcome page's "sign in", the country
     * (China), the account and password typed on the sign-in page, the agreement page's "agree"; the program's home
     * check routes home (a new user's first start: no agreement is on record before it).
     */
    public static void signInOnThePages(Application application, String account, String password) throws Exception {
        newProcess();
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        Activity splash = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        LoginWelcomeActivity welcome = WelcomePage.next(splash, LoginWelcomeActivity.class);
        ShadowDialog.getLatestDialog().findViewById(com.aliyun.iot.ilop.startpage.R.id.agreement_dialog_agree).performClick();
        WelcomePage.chooseCountry(welcome, com.aliyun.iot.ilop.startpage.R.id.btn_login_start, "86");
        LoginActivity login = WelcomePage.next(welcome, LoginActivity.class);
        login.loginIdInput.setText(account);
        login.passwordInputBox.getEditText().setText(password);
        login.findViewById(com.aliyun.iot.aep.sdk.login.oa.ui.R.id.login_button).performClick();
        try {
            WelcomePage.follow(WelcomePage.next(login, AgreementActivity.class), "agree");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // the home the program routes to is the test's to open
        long end = System.currentTimeMillis() + 20000;
        boolean home = false;
        while (!home && System.currentTimeMillis() < end) {
            Intent started = shadowOf(application).getNextStartedActivity();
            if (started == null) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(10);
                continue;
            }
            ResolveInfo page = application.getPackageManager().resolveActivity(started, 0);
            home = page != null && HomeActivity.class.getName().equals(page.activityInfo.name);
            if (home) routedHome = started.setComponent(new ComponentName(page.activityInfo.packageName, page.activityInfo.name));
        }
        assertTrue("the sign-in did not reach the home", home && LoginBusiness.isLogin());
        leavePages();
    }

    /** The pages the welcome page's ways in opened are left (as the home replaces them). */
    private static void leavePages() {
        for (ActivityController<? extends Activity> page : WelcomePage.opened) {
            if (!page.get().isDestroyed()) page.pause().stop().destroy();
        }
        WelcomePage.opened.clear();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
    }

    /** Signs the account in with the sign-in page's task, then runs the home check the sign-in runs. */
    public static void signIn(Application application, String account, String password) throws InterruptedException {
        logIn(application, account, password);

        // the start's module scan (ModuleManager.init) runs in the background; the home check asks its home module
        await(() -> ModuleManager.getInstance().getModule(IHomeModule.class) != null);
        AtomicReference<String> homes = new AtomicReference<>();
        GuideUtil.tryGetHomeInfo(new ApiDataCallBack() {
            @Override
            public void onSuccess(Object data) {
                homes.set("success");
            }

            @Override
            public void onFail(int code, String message) {
                homes.set(code + " " + message);
            }
        });
        await(() -> homes.get() != null);
        assertEquals("success", homes.get());
    }

    /** Signs the account in with the sign-in page's task (no home check). */
    public static void logIn(Application application, String account, String password) throws InterruptedException {
        AtomicReference<Object> signedIn = new AtomicReference<>();
        new LoginTask(account, password, new WeakReference<>(application), new LoginTask.OnLoginListener() {
            @Override
            public void forgetPassword() {
                signedIn.set("forget");
            }

            @Override
            public void loginFail(com.alibaba.sdk.android.openaccount.model.Result<com.alibaba.sdk.android.openaccount.model.LoginResult> result) {
                signedIn.set(result);
            }

            @Override
            public void loginSuccess(String accessToken) {
                signedIn.set(accessToken);
            }
        }).execute();
        await(() -> signedIn.get() != null);
        assertTrue(String.valueOf(signedIn.get()), LoginBusiness.isLogin());
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
