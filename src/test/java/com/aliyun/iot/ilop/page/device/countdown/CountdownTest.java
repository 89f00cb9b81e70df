package com.aliyun.iot.ilop.page.device.countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.ilop.page.device.ShadowActivityWindowAfterAttach;
import com.aliyun.iot.ilop.page.device.SignedInStart;
import com.aliyun.iot.ilop.page.device.countdown.view.CountdownActivity;
import com.aliyun.iot.ilop.page.device.countdown.view.CountdownListActivity;
import com.aliyun.iot.ilop.page.device.countdown.view.LoadingActivity;
import com.aliyun.iot.ilop.page.home.HomeActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;

import cloudstandin.CloudStandIn;

/**
 * A device's countdowns after the program's start for a signed-in account. No page of the build opens them (no
 * caller, URL or page configuration names LoadingActivity), so the test opens the loading page over the home with the
 * extras it reads (iotId). The plug's thing model has one switch: with no countdown on the device the loading page
 * opens the create page; the countdown saved is the device's CountDownList property in the cloud and the list shows
 * it on the next load; switched off from the list, it stops on the device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowActivityWindowAfterAttach.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CountdownTest {
    private CloudStandIn cloud;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start();
        home = SignedInStart.home();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void aCountdownAddedIsTheDevicesAndListedOnReloadAndStops() {
        Intent next = load();
        assertEquals(CountdownActivity.class.getName(), next.getComponent().getClassName());
        CountdownActivity create = Robolectric.buildActivity(CountdownActivity.class, next).setup().get();
        SignedInStart.waitFor(() -> create.propertyList.getAdapter() != null);
        assertEquals("Power", create.propertyName.getText().toString());
        // a new countdown runs five minutes by default
        create.saveItem.getAction().invoke(null);
        SignedInStart.waitFor(create::isFinishing);
        assertTrue(contents(), contents().startsWith("PowerSwitch-1-300-0-"));
        assertEquals("PowerSwitch", countDownList().get("Target").getAsString());
        assertEquals(CountdownListActivity.class.getName(), SignedInStart.nextPage(create).getComponent().getClassName());

        next = load();
        assertEquals(CountdownListActivity.class.getName(), next.getComponent().getClassName());
        CountdownListActivity list = Robolectric.buildActivity(CountdownListActivity.class, next).setup().get();
        assertEquals(1, list.adapter.getData().size());
        CountDown listed = list.adapter.getData().get(0);
        assertEquals("Power", listed.name);
        assertEquals(1, listed.isRunning);
        assertEquals(300, listed.timeLeft);

        RecyclerView rows = list.recyclerView;
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowActivity.IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
        CountdownActivity editor = Robolectric.buildActivity(CountdownActivity.class, edit.intent).setup().get();
        SignedInStart.waitFor(() -> editor.propertyList.getAdapter() != null);
        editor.switchButton.performClick();
        editor.saveItem.getAction().invoke(null);
        SignedInStart.waitFor(editor::isFinishing);
        assertTrue(contents(), contents().startsWith("PowerSwitch-0-300-0-"));

        shadowOf(list).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertEquals(0, list.adapter.getData().get(0).isRunning);
    }

    @Test
    public void aCountdownSavedKeepsTheCountdownOfAnotherSwitchOnTheDevice() {
        // the device also holds a countdown of a second switch whose name begins with the first one's
        plug().getAsJsonObject("properties").add("CountDownList", JsonParser.parseString(
                "{\"Target\":\"PowerSwitch_1\",\"Contents\":\"PowerSwitch_1-1-60-0-1700000000000\"}"));
        CountdownListActivity list = Robolectric.buildActivity(CountdownListActivity.class, load()).setup().get();
        RecyclerView rows = list.recyclerView;
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        CountdownActivity editor = Robolectric.buildActivity(CountdownActivity.class,
                shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
        SignedInStart.waitFor(() -> editor.propertyList.getAdapter() != null);
        editor.saveItem.getAction().invoke(null);
        SignedInStart.waitFor(editor::isFinishing);
        assertTrue(contents(), contents().startsWith("PowerSwitch-1-300-0-"));
        assertTrue(contents(), contents().endsWith(",PowerSwitch_1-1-60-0-1700000000000"));
    }

    /** Opens the loading page for the plug and gives the page it goes on to. */
    private Intent load() {
        Intent open = new Intent(home, LoadingActivity.class).putExtra("iotId", "iot-plug-1");
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, open).setup().get();
        SignedInStart.waitFor(loading::isFinishing);
        return SignedInStart.nextPage(loading);
    }

    private JsonObject countDownList() {
        JsonElement property = plug().getAsJsonObject("properties").get("CountDownList");
        return property.isJsonPrimitive() ? JsonParser.parseString(property.getAsString()).getAsJsonObject() : property.getAsJsonObject();
    }

    private JsonObject plug() {
        for (JsonElement device : cloud.state().getAsJsonArray("devices")) {
            if ("iot-plug-1".equals(device.getAsJsonObject().get("iotId").getAsString())) {
                return device.getAsJsonObject();
            }
        }
        throw new AssertionError("no plug");
    }

    private String contents() {
        return countDownList().get("Contents").getAsString();
    }
}
