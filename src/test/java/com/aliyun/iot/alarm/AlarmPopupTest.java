package com.aliyun.iot.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.TextView;

import com.aliyun.iot.ilop.EarlierRun;
import com.aliyun.iot.ilop.StartActivity;
import com.aliyun.iot.ilop.component.R;
import com.aliyun.iot.ilop.page.home.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import cloudstandin.CloudStandIn;

/** A device alarm for an account signed in at the program's start: the alarm service and the popup over the home. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AlarmPopupTest {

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
     * The service started with an alarm (its starter; nothing in the build calls it, see the README) keeps the alarm
     * and tells the home in front, which opens the popup; the popup's button marks the alarm seen and stops the service.
     */
    @Test
    public void anAlarmWhileTheHomeIsInFrontOpensItsPopupWhoseButtonStopsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(StartActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent next = shadowOf(app).getNextStartedActivity();
        ResolveInfo page = app.getPackageManager().resolveActivity(next, 0);
        next.setComponent(new ComponentName(page.activityInfo.packageName, page.activityInfo.name));
        assertEquals(HomeActivity.class.getName(), page.activityInfo.name);
        Robolectric.buildActivity(HomeActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // what the home opened on its own (no alarm yet, so no popup)
        while (shadowOf(app).getNextStartedActivity() != null) {
            assertNull(Alarm.checkUnreadNotification(app));
        }

        Alarm alarm = new Alarm();
        alarm.id = "alarm-1";
        alarm.title = "Smoke alarm";
        alarm.content = "Smoke in the kitchen";
        alarm.iotId = "iot-thermo-1";
        alarm.time = 1765930000000L;
        AlarmService.starter(app, alarm);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(AlarmService.class, started).create().startCommand(0, 1);
        assertNotNull(Alarm.checkUnreadNotification(app));

        AtomicReference<Intent> popup = new AtomicReference<>();
        EarlierRun.await(() -> {
            Intent opened = shadowOf(app).getNextStartedActivity();
            if (opened != null && AlarmPopupActivity.class.getName().equals(opened.getComponent().getClassName())) popup.set(opened);
            return popup.get() != null;
        });
        assertNotNull("no popup", popup.get());
        AlarmPopupActivity shown = Robolectric.buildActivity(AlarmPopupActivity.class, popup.get()).setup().get();
        assertEquals("Smoke alarm", ((TextView) shown.findViewById(R.id.alarm_popup_title)).getText().toString());
        assertEquals("Smoke in the kitchen", ((TextView) shown.findViewById(R.id.alarm_popup_content)).getText().toString());

        shown.findViewById(R.id.alarm_popup_confirm).performClick();
        assertTrue(shown.isFinishing());
        assertNull(Alarm.checkUnreadNotification(app));
        assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /** The alarm's rumble, a 382 ms beat and a 618 ms rest over and over: every time round the beat falls where the phone vibrates. */
    @Test
    public void anAlarmRumblesItsBeatsInTheVibratingSlotsEachTimeRound() throws Exception {
        long[] pattern = rumbleOf("alarm-2", null);
        // Android's waveform rests at the even places and vibrates at the odd ones
        for (int i = 1; i < pattern.length; i += 2) assertTrue("slot " + i + ": " + pattern[i], pattern[i] == 382 || pattern[i] == 0);
    }

    /** An alarm naming a sound the app has not plays the default sound instead, and rumbles. */
    @Test
    public void anAlarmWithASoundTheAppHasNotStillRumbles() throws Exception {
        assertNotNull(rumbleOf("alarm-3", "no_such_sound"));
    }

    /** The vibration the alarm service plays for an alarm with that sound (null: none while it does not vibrate). */
    private static long[] rumbleOf(String id, String audio) {
        Application app = RuntimeEnvironment.getApplication();
        Alarm alarm = new Alarm();
        alarm.id = id;
        alarm.title = "Smoke alarm";
        alarm.audio = audio;
        AlarmService.starter(app, alarm);
        Robolectric.buildService(AlarmService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        return shadowOf(app.getSystemService(Vibrator.class)).isVibrating() ? shadowOf(app.getSystemService(Vibrator.class)).getPattern() : null;
    }
}
