package com.aliyun.iot.ilop.page.mine.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;

import com.aliyun.iot.ilop.EarlierRun;
import com.aliyun.iot.ilop.StartActivity;
import com.aliyun.iot.ilop.main.R;
import com.aliyun.iot.ilop.page.home.HomeActivity;
import com.google.gson.JsonObject;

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

/** The home's "me" tab for an account signed in at the program's start: its name, the cloud's dots, and the message centre row. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MinePageTest {

    private CloudStandIn cloud;

    @Before
    public void signIn() throws Exception {
        cloud = CloudStandIn.start();
        EarlierRun.agreementAccepted();
        EarlierRun.signIn(RuntimeEnvironment.getApplication(), "13800000000", "demo1234");
    }

    @After
    public void stop() {
        cloud.stop();
    }

    @Test
    public void theMeTabShowsTheAccountAndTheUnreadDotAndOpensTheMessageCentre() throws Exception {
        // the cloud offers a newer app: the tab's upgrade check shows a dot on "about"
        JsonObject upgrade = new JsonObject();
        upgrade.addProperty("version", "9.9.9");
        cloud.state().add("appUpgrade", upgrade);

        // the splash routes the signed-in account home, whose third tab is "me"
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(StartActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent next = shadowOf(app).getNextStartedActivity();
        ResolveInfo page = app.getPackageManager().resolveActivity(next, 0);
        assertEquals(HomeActivity.class.getName(), page.activityInfo.name);
        next.setComponent(new ComponentName(page.activityInfo.packageName, page.activityInfo.name));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        home.findViewById(R.id.tabBtnMe).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MineHomePageFragment me = (MineHomePageFragment) home.fragments[2];
        assertTrue(me.isVisible());

        EarlierRun.await(() -> me.mMessageCenter.mNotify.getVisibility() == View.VISIBLE && me.mNickNameTv.getText().length() > 0
                && me.mAbout.mNotify.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, me.mMessageCenter.mNotify.getVisibility());
        assertEquals("Demo", me.mNickNameTv.getText().toString());
        assertEquals(View.VISIBLE, me.mAbout.mNotify.getVisibility());

        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the home opened on its own
        }
        me.mMessageCenter.performClick();
        assertEquals(View.GONE, me.mMessageCenter.mNotify.getVisibility());
        // the router's intent for the message centre's URL (MessageCentreTest opens the page by it)
        assertEquals("https://com.aliyun.iot.ilop/page/message", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
