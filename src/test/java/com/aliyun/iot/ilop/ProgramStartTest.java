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

import androidx.fragment.app.Fragment;

import com.aliyun.iot.SDKHelper;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.lighter4ilop.router.BHARouterUrlHandler;
import com.aliyun.iot.link.ui.component.LinkAlertDialog;
import com.aliyun.iot.ilop.page.home.HomeActivity;
import com.aliyun.iot.ilop.main.R;
import com.aliyun.iot.ilop.page.mine.home.MineHomePageFragment;
import com.aliyun.iot.ilop.page.scene.intelligence.IntelligenceFragment;
import com.aliyun.iot.ilop.startpage.list.main.loginwelcome.LoginWelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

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

    /** An earlier run accepted the agreement; the program starts (the SDK with it), the account signs in, the splash routes home. */
    private HomeActivity startSignedIn() throws Exception {
        EarlierRun.agreementAccepted();
        Application application = RuntimeEnvironment.getApplication();
        assertEquals(MyApplication.class, application.getClass());
        assertNotNull(SDKHelper.getIotContext());
        // the SDK's set-up gave the Router the H5 container's route
        assertTrue(Router.getInstance().findHandler("ilop://hybrid?page=x") instanceof BHARouterUrlHandler);
        EarlierRun.signIn(application, "13800000000", "demo1234");

        Intent next = pageAfterSplash(application);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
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
