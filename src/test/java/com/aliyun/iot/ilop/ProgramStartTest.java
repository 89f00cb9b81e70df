package com.aliyun.iot.ilop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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

        assertEquals(LoginWelcomeActivity.class.getName(), pageAfterSplash(application).getComponent().getClassName());
    }

    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void aSignedInAccountStartsOnTheHome() throws Exception {
        HomeActivity home = startSignedIn();
        Fragment devices = home.getSupportFragmentManager().findFragmentByTag(HomeActivity.tags[0]);
        assertNotNull(devices);
        assertTrue(devices.isVisible());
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

    /** An earlier run accepted the agreement; the program starts (the SDK with it), the account signs in, the splash routes home. */
    private HomeActivity startSignedIn() throws Exception {
        EarlierRun.agreementAccepted();
        Application application = RuntimeEnvironment.getApplication();
        assertEquals(MyApplication.class, application.getClass());
        assertNotNull(SDKHelper.getIotContext());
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
