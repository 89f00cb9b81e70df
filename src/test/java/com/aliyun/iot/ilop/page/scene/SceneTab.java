package com.aliyun.iot.ilop.page.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.aliyun.iot.ilop.EarlierRun;
import com.aliyun.iot.ilop.StartActivity;
import com.aliyun.iot.ilop.page.home.HomeActivity;
import com.aliyun.iot.ilop.page.scene.intelligence.IntelligenceFragment;
import com.aliyun.iot.utils.UserHomeCachHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The home's scene tab as the program reaches it (tests with a lazy application): an earlier run's agreement, the
 * account signed in, the splash routing home, the scene tab chosen.
 */
public final class SceneTab {

    private SceneTab() {
    }

    public static IntelligenceFragment open() throws Exception {
        EarlierRun.agreementAccepted();
        Application application = RuntimeEnvironment.getApplication();
        EarlierRun.signIn(application, "13800000000", "demo1234");
        // the home the account chose on the home tab
        UserHomeCachHelper.setUserSelectHomeId("home-1");
        Robolectric.buildActivity(StartActivity.class,
                application.getPackageManager().getLaunchIntentForPackage(application.getPackageName())).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent next = started(null);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        home.findViewById(com.aliyun.iot.ilop.main.R.id.tabBtnScene).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (IntelligenceFragment) home.fragments[1];
    }

    /** The intent the page (or, for the application's context, the program) started last, resolved to its activity. */
    public static Intent started(Activity from) {
        Application application = RuntimeEnvironment.getApplication();
        Intent sent = from == null ? null : shadowOf(from).getNextStartedActivity();
        if (sent == null) {
            sent = shadowOf(application).getNextStartedActivity();
        }
        assertNotNull("nothing opened", sent);
        ResolveInfo page = application.getPackageManager().resolveActivity(sent, 0);
        assertNotNull("no page for " + sent, page);
        sent.setComponent(new ComponentName(page.activityInfo.packageName, page.activityInfo.name));
        return sent;
    }
}
