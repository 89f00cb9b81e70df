package com.aliyun.iot.ilop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.alibaba.sdk.android.openaccount.ui.ui.LoginActivity;
import com.aliyun.iot.SDKHelper;
import com.aliyun.iot.aep.page.debug.FunctionActivity;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.debug.DebugForPublishAppActivity;
import com.aliyun.iot.debug.Env;
import com.aliyun.iot.ilop.module.manual.DeviceManualActivity;
import com.aliyun.iot.ilop.page.home.AgreementActivity;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.lighter4ilop.router.BHARouterUrlHandler;
import com.aliyun.iot.link.ui.component.LinkAlertDialog;
import com.aliyun.iot.ilop.page.device.home.UserHomeFragment;
import com.aliyun.iot.ilop.page.device.home.alltab.AllDevcieTabFragment;
import com.aliyun.iot.ilop.page.home.HomeActivity;
import com.aliyun.iot.ilop.main.R;
import com.aliyun.iot.ilop.page.mine.home.MineHomePageFragment;
import com.aliyun.iot.ilop.page.scene.intelligence.IntelligenceFragment;
import com.aliyun.iot.ilop.startpage.list.main.countryselect.CountryListActivity;
import com.aliyun.iot.ilop.startpage.list.main.loginwelcome.LoginWelcomeActivity;
import com.aliyun.iot.ilop.startpage.list.main.view.MyLetterListView;
import com.aliyun.iot.utils.EditionUtil;
import com.aliyun.iot.utils.UserHomeCachHelper;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.ilop.utils.MemoryStatusMonitoring;
import com.aliyun.iot.modules.api.IBaseModule;
import com.aliyun.iot.modules.base.InitConfig;
import com.aliyun.iot.modules.base.ModuleManager;
import com.aliyun.iot.ut.UserTrackSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import cloudstandin.CloudStandIn;

/**
 * The program's start: the manifest's MyApplication, then the launcher activity StartActivity, which routes to the
 * welcome page for a new user and to the home for a signed-in account; the home's tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramStartTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        EarlierRun.newProcess();
        cloud = CloudStandIn.start();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void aNewUserStartsOnTheWelcomePage() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        assertEquals(MyApplication.class, application.getClass());
        // no agreement on record: the SDK waits for the welcome page's agreement
        assertNull(SDKHelper.getIotContext());
        // the pages: the page configuration's through BundleManager, the parts' through their router helpers
        Router router = Router.getInstance();
        assertTrue(router.findHandler("https://com.aliyun.iot.ilop/page/loginWelcome") instanceof ILOPApplication.NativeUrlHandler);
        for (String page : new String[]{"page/deviceAdd", "page/ota", "page/provision", "page/deviceGroup"}) {
            assertNotSame(page, router.findHandler("https://com.aliyun.iot.ilop/" + page), router.findHandler("ilop://nothing"));
        }

        assertEquals(LoginWelcomeActivity.class.getName(), pageAfterSplash(application).getComponent().getClassName());
    }

    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void aSignedInAccountStartsOnTheHome() throws Exception {
        HomeActivity home = startSignedIn();
        Fragment devices = home.getSupportFragmentManager().findFragmentByTag(HomeActivity.tags[0]);
        assertNotNull(devices);
        assertTrue(devices.isVisible());
        // the cloud's app version is the app's own: the upgrade check (answered in the meantime) offers none
        for (int i = 0; i < 20; i++, Thread.sleep(100)) shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof LinkAlertDialog);
    }

    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void theHomeSwitchesBetweenItsTabs() throws Exception {
        HomeActivity home = startSignedIn();
        home.findViewById(R.id.tabBtnScene).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentByTag(HomeActivity.tags[1]) instanceof IntelligenceFragment);
        assertTrue(home.fragments[1].isVisible());
        assertFalse(home.fragments[0].isVisible());
        assertTrue(home.findViewById(R.id.tabImgScene).isSelected());

        home.findViewById(R.id.tabBtnMe).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentByTag(HomeActivity.tags[2]) instanceof MineHomePageFragment);
        assertTrue(home.fragments[2].isVisible());
        assertFalse(home.fragments[1].isVisible());
        assertEquals(2, home.tabIndex);
    }

    /** A new user's "sign in": the country list with its index letter over the list; a country chosen, the sign-in page. */
    @Test
    public void theCountryListLeadsANewUserToTheSignInPage() throws Exception {
        LoginWelcomeActivity welcome = WelcomePage.open();
        welcome.findViewById(com.aliyun.iot.ilop.startpage.R.id.btn_login_start).performClick();
        CountryListActivity countries = WelcomePage.next(welcome, CountryListActivity.class);
        MyLetterListView letters = countries.letterListView;
        float g = letters.getHeight() * 7.5f / MyLetterListView.LETTERS.length;
        letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, g, 0));
        assertEquals(View.VISIBLE, countries.overlay.getVisibility());
        assertEquals("G", countries.overlay.getText().toString());

        WelcomePage.choose(countries, "49");
        assertTrue(countries.isFinishing());
        assertNotNull(WelcomePage.next(countries, LoginActivity.class));
    }

    /** After the first sign-in the agreement page: its "disagree" signs out to the welcome page, its "agree" goes home. */
    @Test
    public void theAgreementPageLeadsHomeOnlyOnceAgreed() throws Exception {
        LoginWelcomeActivity welcome = WelcomePage.open();
        WelcomePage.chooseCountry(welcome, com.aliyun.iot.ilop.startpage.R.id.btn_login_start, "86");
        AgreementActivity agreement = signInOnThePage(WelcomePage.next(welcome, LoginActivity.class));
        WelcomePage.follow(agreement, "disagree");
        assertTrue(agreement.isFinishing());
        welcome = WelcomePage.next(agreement, LoginWelcomeActivity.class);
        EarlierRun.await(() -> !LoginBusiness.isLogin());
        assertFalse(LoginBusiness.isLogin());

        // the second time "sign in" opens the sign-in page at once
        welcome.findViewById(com.aliyun.iot.ilop.startpage.R.id.btn_login_start).performClick();
        agreement = signInOnThePage(WelcomePage.next(welcome, LoginActivity.class));
        WelcomePage.follow(agreement, "agree");
        assertFalse(WelcomePage.next(agreement, HomeActivity.class).isFinishing());
    }

    /** The seed's second account, the gateway's owner, signs in on the pages to its own home, which lists the gateway. */
    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void theSecondSeededAccountSignsInToItsOwnHome() throws Exception {
        HomeActivity home = startSignedIn("13800000002", "neighbour2");
        AllDevcieTabFragment devices = (AllDevcieTabFragment) ((UserHomeFragment) home.fragments[0]).deviceTab();
        BooleanSupplier gatewayListed = () -> devices.adapter.getData().stream().anyMatch(row -> !row.isHeader && "iot-gateway-1".equals(row.t.getIotId()));
        EarlierRun.await(gatewayListed);
        assertTrue(gatewayListed.getAsBoolean());
        assertEquals("home-2", UserHomeCachHelper.userSelectHomeId());
    }

    /** A module the start runs on the main thread runs only once the module it lists, run in the background, has. */
    @Test
    public void aModuleStartsAfterTheBackgroundModuleItDependsOn() throws Exception {
        ModuleManager modules = new ModuleManager();
        Store store = new Store();
        Panel panel = new Panel(store);
        modules.ALL_INTERFACES.add(IPanel.class);
        modules.registerModule(IStore.class, store);
        modules.registerModule(IPanel.class, panel);
        modules.isInitNow = true;
        modules.initModulesAfterHomePage();
        EarlierRun.await(() -> panel.storeWasReady != null);
        assertEquals(Boolean.TRUE, panel.storeWasReady);
    }

    interface IStore extends IBaseModule {
    }

    interface IPanel extends IBaseModule {
    }

    /** Started in the background; its start takes a while. */
    static class Store implements IStore {
        volatile boolean ready;

        @Override
        public InitConfig getModuleInitConfig() {
            InitConfig config = new InitConfig();
            config.isInitInMainThread = false;
            return config;
        }

        @Override
        public boolean isModuleInitialized() {
            return ready;
        }

        @Override
        public void initModule() {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            ready = true;
        }
    }

    /** Started on the main thread after the home page; lists the store and notes whether it was ready. */
    static class Panel implements IPanel {
        final Store store;
        volatile Boolean storeWasReady;

        Panel(Store store) {
            this.store = store;
        }

        @Override
        public InitConfig getModuleInitConfig() {
            InitConfig config = new InitConfig();
            config.initPolicy = InitConfig.InitPolicy.INIT_AFTER_HOMEPAGE;
            config.dependencies = Collections.<Class>singletonList(IStore.class);
            return config;
        }

        @Override
        public boolean isModuleInitialized() {
            return storeWasReady != null;
        }

        @Override
        public void initModule() {
            storeWasReady = store.ready;
        }
    }

    /** The start's analytics sign-in, made before the sign-in gave the identity, signs the identity in once it is there. */
    @Test
    public void theAnalyticsSignInWaitingForTheIdentityTakesItWhenItComes() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        analyticsAccount().set(null, null);
        new UserTrackSDK().userLogin("");
        IoTCredentialManageImpl.getInstance(application).setIoTCredential("token-1", "identity-1");
        EarlierRun.await(() -> analyticsAccountId() != null);
        assertEquals("identity-1", analyticsAccountId());
    }

    /** The account the analytics stand-in was given last. */
    private static Field analyticsAccount() throws ReflectiveOperationException {
        Field account = com.aliyun.atm.analytics.ATMAnalytics.class.getDeclaredField("userId");
        account.setAccessible(true);
        return account;
    }

    private static Object analyticsAccountId() {
        try {
            return analyticsAccount().get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The memory monitor of a started program: a heap over its warning share warns and stops it; the program goes on. */
    @Test
    public void aHeapOverTheWarningShareStopsTheMemoryMonitorNotTheProgram() throws Exception {
        WelcomePage.open();
        // the phone's external storage, where the monitor keeps its heap dump
        ShadowEnvironment.addExternalDir("media");
        MemoryStatusMonitoring monitor = new MemoryStatusMonitoring();
        AtomicReference<Float> warned = new AtomicReference<>();
        AtomicReference<Throwable> uncaught = new AtomicReference<>();
        monitor.setMemoryListener(warned::set);
        monitor.setUncaughtExceptionHandler((thread, e) -> uncaught.set(e));
        monitor.warnMemory = 0f;
        monitor.init(10);
        monitor.start();
        monitor.join(10000);
        assertFalse(monitor.isAlive());
        assertNotNull(warned.get());
        assertNull(uncaught.get());
    }

    private static AgreementActivity signInOnThePage(LoginActivity login) throws Exception {
        return signInOnThePage(login, "demo@example.com", "demo1234");
    }

    private static AgreementActivity signInOnThePage(LoginActivity login, String account, String password) throws Exception {
        login.loginIdInput.setText(account);
        login.passwordInputBox.getEditText().setText(password);
        login.findViewById(com.aliyun.iot.aep.sdk.login.oa.ui.R.id.login_button).performClick();
        return WelcomePage.next(login, AgreementActivity.class);
    }

    /** "Look around first" opens the page of the devices the app supports, without an account: its categories listed. */
    @Test
    public void lookAroundFirstOpensTheSupportedDevices() throws Exception {
        LoginWelcomeActivity welcome = WelcomePage.open();
        welcome.findViewById(com.aliyun.iot.ilop.startpage.R.id.tv_no_login).performClick();
        DeviceManualActivity supported = WelcomePage.next(welcome, DeviceManualActivity.class);
        assertFalse(supported.isFinishing());
        // the first category's devices, from the app's own list (no account, so no cloud)
        EarlierRun.await(() -> supported.mDeviceCategoryView.rightBottomAdapter.list.size() == 1);
        assertEquals(3, supported.mDeviceCategoryView.leftAdapter.getItemCount());
        assertEquals("Light", supported.mDeviceCategoryView.rightBottomAdapter.list.get(0).getCategoryName());
    }

    /** A session the cloud no longer knows (the password was reset elsewhere): the next call signs out to the welcome page. */
    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void aSessionTheCloudForgotSignsOut() throws Exception {
        HomeActivity home = startSignedIn();
        cloud.state().getAsJsonObject("sessions").keySet().clear();
        home.findViewById(R.id.tabBtnScene).performClick();
        assertNotNull(WelcomePage.next(home, LoginWelcomeActivity.class));
        assertFalse(LoginBusiness.isLogin());
    }

    /** The debug environment page (a debug build's debug menu) shows the plugin environment in use, and stores a new one for the next start. */
    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void theDebugEnvironmentPageShowsThePluginEnvironment() throws Exception {
        HomeActivity home = startSignedIn();
        String edition = EditionUtil.APP_BUILD_TYPE;
        EditionUtil.setEditionDetermine(EditionUtil.DEBUG);
        try {
            Router.getInstance().toUrl(home, "ilop://func");
            FunctionActivity menu = WelcomePage.next(home, FunctionActivity.class);
            shadowOf(menu.lv_function).performItemClick(0);
            DebugForPublishAppActivity page = WelcomePage.next(menu, DebugForPublishAppActivity.class);
            RadioGroup plugins = page.findViewById(com.aliyun.iot.ilop.component.R.id.radio_group_bone);
            assertEquals(com.aliyun.iot.ilop.component.R.id.bone_release, plugins.getCheckedRadioButtonId());

            plugins.check(com.aliyun.iot.ilop.component.R.id.bone_test);
            page.restartButton.performClick();
            assertEquals("test", Env.getInstance().getBoneEnv());
            assertTrue(Env.getInstance().isSwitched());
        } finally {
            EditionUtil.APP_BUILD_TYPE = edition;
        }
    }

    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void theHomeOffersANewerAppVersionWithItsText() throws Exception {
        cloud.state().getAsJsonObject("appUpgrade").addProperty("version", "1.0.12");
        cloud.state().getAsJsonObject("appUpgrade").addProperty("desc", "Rooms can be sorted by hand");
        HomeActivity home = startSignedIn();
        EarlierRun.await(() -> ShadowDialog.getLatestDialog() instanceof LinkAlertDialog);
        LinkAlertDialog offer = (LinkAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Rooms can be sorted by hand", offer.getMessageView().getText().toString());
        offer.getNegativeButton().performClick();
        assertFalse("an optional upgrade lets the user stay", home.isFinishing());
    }

    /**
     * A new user's start: the welcome page's agreement accepted (the SDK starts with it), "sign in" with the country
     * chosen, the account typed on the sign-in page, the agreement page's "agree", the home.
     */
    private HomeActivity startSignedIn() throws Exception {
        return startSignedIn("demo@example.com", "demo1234");
    }

    private HomeActivity startSignedIn(String account, String password) throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        assertEquals(MyApplication.class, application.getClass());
        LoginWelcomeActivity welcome = WelcomePage.open();
        assertNotNull(SDKHelper.getIotContext());
        // the SDK's set-up gave the Router the H5 container's route
        assertTrue(Router.getInstance().findHandler("ilop://hybrid?page=x") instanceof BHARouterUrlHandler);
        WelcomePage.chooseCountry(welcome, com.aliyun.iot.ilop.startpage.R.id.btn_login_start, "86");
        AgreementActivity agreement = signInOnThePage(WelcomePage.next(welcome, LoginActivity.class), account, password);
        WelcomePage.follow(agreement, "agree");
        HomeActivity home = WelcomePage.next(agreement, HomeActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(home.isFinishing());
        return home;
    }

    /** Opens the launcher activity, waits out the splash, and gives the intent of the page it routes to, resolved. */
    private static Intent pageAfterSplash(Application application) {
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent next = shadowOf(application).getNextStartedActivity();
        assertNotNull(next);
        assertTrue(splash.isFinishing());
        ResolveInfo page = application.getPackageManager().resolveActivity(next, 0);
        assertNotNull(next.toString(), page);
        next.setComponent(new ComponentName(page.activityInfo.packageName, page.activityInfo.name));
        return next;
    }
}
