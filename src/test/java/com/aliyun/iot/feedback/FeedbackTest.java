package com.aliyun.iot.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.aliyun.iot.ilop.EarlierRun;
import com.aliyun.iot.ilop.StartActivity;
import com.aliyun.iot.ilop.page.home.HomeActivity;
import com.aliyun.iot.ilop.page.device.ShadowActivityWindowAfterAttach;
import com.aliyun.iot.ilop.page.device.SignedInStart;
import com.aliyun.iot.ilop.page.device.home.tab.room.detail.RoomDetailInfoActivity;
import com.aliyun.iot.ilop.page.device.room.data.RoomData;
import com.aliyun.iot.utils.UserHomeCachHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import cloudstandin.CloudStandIn;

/** The feedback a device panel that fails to open offers, for an account signed in at the program's start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowActivityWindowAfterAttach.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FeedbackTest {

    private CloudStandIn cloud;

    @Before
    public void start() throws Exception {
        cloud = CloudStandIn.start();
        EarlierRun.signInOnThePages(RuntimeEnvironment.getApplication(), "13800000000", "demo1234");
    }

    @After
    public void stop() {
        cloud.stop();
    }

    /**
     * A room's page hears that a device's panel failed to open (the plugin loader's broadcast) and offers feedback;
     * "report" starts the feedback service, which uploads the app's log to the file store and adds the feedback with
     * the device in the cloud; the dialog closes. The offer comes once per device.
     */
    @Test
    public void aPanelThatFailsToOpenOffersFeedbackWhichUploadsTheLogAndIsAdded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the splash routes the signed-in account home; the room page opens over the home, which pauses
        Robolectric.buildActivity(StartActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent next = shadowOf(app).getNextStartedActivity();
        ResolveInfo home = app.getPackageManager().resolveActivity(next, 0);
        assertEquals(HomeActivity.class.getName(), home.activityInfo.name);
        next.setComponent(new ComponentName(home.activityInfo.packageName, home.activityInfo.name));
        ActivityController<HomeActivity> homePage = Robolectric.buildActivity(HomeActivity.class, next).setup();
        // the user goes on once the home shows the account's home (the cloud's credential, the log's identity, is in)
        SignedInStart.waitFor(() -> !UserHomeCachHelper.userSelectHomeId().isEmpty());
        homePage.pause();
        RoomData room = new RoomData();
        room.setRoomId("room-1");
        room.setName("Living room");
        Intent intent = new Intent(app, RoomDetailInfoActivity.class);
        intent.putExtra(RoomDetailInfoActivity.ROOM_DETAIL_DATA_KEY, room);
        intent.putExtra("HOME_ID_KEY", "home-1");
        RoomDetailInfoActivity page = Robolectric.buildActivity(RoomDetailInfoActivity.class, intent).setup().get();

        LocalBroadcastManager.getInstance(page).sendBroadcast(new Intent("com.ilop.open.panel.fail").putExtra("iotId", "iot-fan-7"));
        EarlierRun.await(() -> ShadowDialog.getLatestDialog() instanceof FeedbackDialog);
        FeedbackDialog dialog = (FeedbackDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(FeedbackDialog.getTitle(page, 102), dialog.mTitle.getText().toString());
        // its buttons show, with their words
        View sheet = dialog.getWindow().getDecorView();
        sheet.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        sheet.layout(0, 0, 1080, sheet.getMeasuredHeight());
        for (View button : new View[]{dialog.mButtonPositive, dialog.mButtonNegative}) {
            assertTrue(button.isShown() && button.getWidth() > 0 && button.getHeight() > 0);
        }
        assertTrue(dialog.mPercentView.getText().length() > 0 && ((TextView) dialog.mButtonNegative).getText().length() > 0);

        JsonArray feedback = cloud.state().getAsJsonArray("feedback");
        int before = feedback.size();
        dialog.mButtonPositive.performClick();
        Intent upload = shadowOf(app).getNextStartedService();
        assertEquals(FeedbackService.class.getName(), upload.getComponent().getClassName());
        Robolectric.buildService(FeedbackService.class, upload).create().startCommand(0, 1);
        EarlierRun.await(() -> feedback.size() > before && !dialog.isShowing());
        assertTrue("feedback " + feedback.size() + " of " + before, feedback.size() > before);
        assertFalse(dialog.isShowing());
        JsonObject added = feedback.get(feedback.size() - 1).getAsJsonObject();
        assertEquals("iot-fan-7", added.get("iotId").getAsString());
        assertEquals(101, added.get("type").getAsInt());
        assertTrue(added.toString(), added.get("ossObjectName").getAsString().length() > 0);

        // the same device's panel failing again offers no second dialog
        LocalBroadcastManager.getInstance(page).sendBroadcast(new Intent("com.ilop.open.panel.fail").putExtra("iotId", "iot-fan-7"));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }
}
