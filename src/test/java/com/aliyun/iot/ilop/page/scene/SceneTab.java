package com.aliyun.iot.ilop.page.scene;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.aliyun.iot.ilop.page.device.SignedInStart;
import com.aliyun.iot.ilop.page.home.HomeActivity;
import com.aliyun.iot.ilop.page.scene.intelligence.IntelligenceFragment;

import org.robolectric.RuntimeEnvironment;

/**
 * The home's scene tab as the program reaches it: the signed-in start to the home showing the account's current home
 * (SignedInStart: a new user signed in on the pages), the scene tab chosen.
 */
public final class SceneTab {

    private SceneTab() {
    }

    public static IntelligenceFragment open() throws Exception {
        HomeActivity home = SignedInStart.home();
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
