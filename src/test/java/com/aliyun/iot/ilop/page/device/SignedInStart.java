package com.aliyun.iot.ilop.page.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.aliyun.iot.ilop.EarlierRun;
import com.aliyun.iot.ilop.MyApplication;
import com.aliyun.iot.ilop.page.home.HomeActivity;
import com.aliyun.iot.utils.UserHomeCachHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The program's start for a signed-in account: MyApplication starts, a new user signs in on the pages (the welcome
 * page's agreement, the sign-in page, the agreement page), the home the program routes to opens, whose device tab
 * shows the account's current home.
 */
public final class SignedInStart {

    /** The home page shown by the last start (a page opened over it pauses it, as Android does). */
    public static ActivityController<HomeActivity> homePage;

    private SignedInStart() {
    }

    public static HomeActivity home() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        assertEquals(MyApplication.class, application.getClass());
        EarlierRun.signInOnThePages(application, "13800000000", "demo1234");
        homePage = Robolectric.buildActivity(HomeActivity.class, EarlierRun.routedHome).setup();
        HomeActivity home = homePage.get();
        // the device tab picks the account's current home
        waitFor(() -> !UserHomeCachHelper.userSelectHomeId().isEmpty());
        return home;
    }

    /** The page an activity started next, resolved as Android resolves its intent. */
    public static Intent nextPage(Activity from) {
        return resolved(shadowOf(from).getNextStartedActivity());
    }

    /** The page started next from the application's context (as the router starts from it). */
    public static Intent nextPage(Application from) {
        return resolved(shadowOf(from).getNextStartedActivity());
    }

    private static Intent resolved(Intent next) {
        assertNotNull(next);
        Application application = RuntimeEnvironment.getApplication();
        ResolveInfo page = application.getPackageManager().resolveActivity(next, 0);
        assertNotNull(next.toString(), page);
        next.setComponent(new ComponentName(page.activityInfo.packageName, page.activityInfo.name));
        return next;
    }

    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
