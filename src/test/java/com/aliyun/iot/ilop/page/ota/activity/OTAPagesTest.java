package com.aliyun.iot.ilop.page.ota.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.bean.OTADeviceSimpleInfo;
import com.aliyun.iot.ilop.Finger;
import com.aliyun.iot.ilop.page.ota.R;
import com.aliyun.iot.ilop.page.scene.SceneTab;
import com.aliyun.iot.utils.SpUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cloudstandin.CloudStandIn;
import devicestandin.OfflineOtaDeviceStandIn;

/**
 * The firmware pages as their URLs open them, from the program's start signed in (the start registers the pages): the
 * list shows the device with an update (a version above its own, compared as numbers), its row opens the update page (its entrance tracked),
 * and the update runs through the cloud to success with the new version read back; a device an earlier add left
 * offline is listed in the offline section and updated over its hotspot through the download, guide and updating pages
 * to the result page.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class OTAPagesTest {
    private CloudStandIn cloud;
    private Activity home;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start(new String(Files.readAllBytes(Paths.get(CloudStandIn.SEED_FILE)), StandardCharsets.UTF_8), 0);
        home = SceneTab.open().getActivity();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void theListedDeviceIsUpdatedToSuccess() {
        OTAListActivity list = openList();
        waitFor(() -> list.mAdapter.deviceList.size() == 1);
        assertEquals("iot-light-1", list.mAdapter.deviceList.get(0).iotId);

        row(list, 1).performClick();
        Intent updateIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(OtaActivityX.class.getName(), updateIntent.getComponent().getClassName());
        OtaActivityX update = Robolectric.buildActivity(OtaActivityX.class, updateIntent).setup().get();
        // the page's entrance is tracked: the event reaches the analytics SDK
        assertTrue(ShadowLog.getLogsForTag("ATM").stream().anyMatch(log -> log.msg.contains("code=ota_wifi_entrance")));
        waitFor(() -> update.mLatestVersion != null);
        // loaded: no loading layer is left over the page, and a finger on the button reaches it
        assertNull(update.getSupportFragmentManager().findFragmentByTag("1563175434"));
        Finger.tap(update.mButton);
        waitFor(() -> update.mStatus == 4);
        assertEquals(R.id.success_layout, update.mViewAnimator.getCurrentView().getId());
        assertEquals("1.0.3", device("iot-light-1").get("firmwareVersion").getAsString());
    }

    @Test
    public void onlyANewerFirmwareIsListed() {
        // the light (1.0.2) is offered an older version, the plug (2.1.0) one newer as a number (not as text)
        cloud.state().getAsJsonObject("newFirmware").add("a1Light0001", JsonParser.parseString("{\"version\": \"1.0.1\"}"));
        cloud.state().getAsJsonObject("newFirmware").add("a1Plug00001", JsonParser.parseString("{\"version\": \"10.0.0\"}"));
        OTAListActivity list = openList();
        waitFor(() -> list.mAdapter.deviceList.size() > 0);
        assertEquals(1, list.mAdapter.deviceList.size());
        assertEquals("iot-plug-1", list.mAdapter.deviceList.get(0).iotId);
    }

    @Test
    public void aDeviceWithNothingNewerIsToldItsFirmwareIsTheLatest() {
        // the light runs 1.0.2, the cloud holds 1.0.1; the light's page opens the update page with its iotId
        cloud.state().getAsJsonObject("newFirmware").add("a1Light0001", JsonParser.parseString("{\"version\": \"1.0.1\"}"));
        Bundle light = new Bundle();
        light.putString("iotId", "iot-light-1");
        light.putString("netType", "NET_WIFI");
        Router.getInstance().toUrl(home, "https://com.aliyun.iot.ilop/page/ota", light);
        OtaActivityX update = Robolectric.buildActivity(OtaActivityX.class, next(home, OtaActivityX.class)).setup().get();
        waitFor(() -> update.mLatestVersion != null);
        assertEquals(update.getString(R.string.ota_dialog_latest_version, "1.0.2"), update.mTips.getText().toString());
        assertEquals(View.GONE, update.mButton.getVisibility());
    }

    @Test
    public void anUpdateThatCannotStartShowsTheOfferedVersionAgain() {
        Bundle light = new Bundle();
        light.putString("iotId", "iot-light-1");
        light.putString("netType", "NET_WIFI");
        Router.getInstance().toUrl(home, "https://com.aliyun.iot.ilop/page/ota", light);
        OtaActivityX update = Robolectric.buildActivity(OtaActivityX.class, next(home, OtaActivityX.class)).setup().get();
        waitFor(() -> update.mLatestVersion != null);
        // the phone loses the network before the tap: the update fails and the page is back to be updated
        cloud.stop();
        update.mButton.performClick();
        waitFor(() -> update.mStatus == 3);
        assertEquals("1.0.3", update.mTips.getText().toString());
    }

    @Test
    public void anOfflineDeviceIsUpdatedOverItsHotspotThroughTheOfflinePages() throws Exception {
        try (OfflineOtaDeviceStandIn plug = new OfflineOtaDeviceStandIn(false)) {
            OTAUpdateSuccessActivity success = Robolectric.buildActivity(OTAUpdateSuccessActivity.class,
                    updateOffline(OTAUpdateSuccessActivity.class)).setup().get();
            assertEquals("2.2.0", plug.version);
            assertEquals("2.2.0", device("iot-plug-1").get("firmwareVersion").getAsString());
            success.mOtaOk.performClick();
            assertEquals(200, shadowOf(success).getResultCode());
        }
    }

    @Test
    public void anOfflineUpdateTheDeviceRefusesEndsOnTheFailPage() throws Exception {
        try (OfflineOtaDeviceStandIn plug = new OfflineOtaDeviceStandIn(true)) {
            OTAUpdateFailActivity fail = Robolectric.buildActivity(OTAUpdateFailActivity.class,
                    updateOffline(OTAUpdateFailActivity.class)).setup().get();
            assertEquals(null, plug.version);
            fail.mOtaTry.performClick();
            assertTrue(fail.isFinishing());
        }
    }

    /**
     * The plug, offered firmware 2.2.0, that an earlier add left offline (kept for an offline update as the
     * diagnosis keeps it): its row in the list's offline section, the download page (download, then connect), the
     * guide page (confirmed), the updating page; the result page it opens.
     */
    private Intent updateOffline(Class<? extends Activity> result) {
        JsonObject offer = new JsonObject();
        offer.addProperty("version", "2.2.0");
        cloud.state().getAsJsonObject("newFirmware").add("a1Plug00001", offer);
        OTADeviceSimpleInfo plug = new OTADeviceSimpleInfo();
        plug.setPk("a1Plug00001");
        plug.setDn("plug01");
        plug.setCurrentVersion("2.1.0");
        List<OTADeviceSimpleInfo> offline = new ArrayList<>();
        offline.add(plug);
        SpUtil.putList(home, "OTA_OFFLINE", offline);

        OTAListActivity list = openList();
        waitFor(() -> list.mAdapter.mOtaOffDeviceList.size() == 1 && list.mAdapter.deviceList.size() == 2);
        row(list, 1).performClick();
        OTADownloadActivity download = Robolectric.buildActivity(OTADownloadActivity.class, next(list, OTADownloadActivity.class)).setup().get();
        download.mOtaDown.performClick();
        waitFor(() -> download.mState == 1);
        download.mOtaDown.performClick();
        OTAGuideActivity guide = Robolectric.buildActivity(OTAGuideActivity.class, next(download, OTAGuideActivity.class)).setup().get();
        guide.mOK.performClick();
        OTAUpdateIngActivity updating = Robolectric.buildActivity(OTAUpdateIngActivity.class, next(guide, OTAUpdateIngActivity.class)).setup().get();
        waitFor(() -> updating.stop);
        return next(updating, result);
    }

    /** The firmware list as its URL opens it from the program's pages. */
    private OTAListActivity openList() {
        Router.getInstance().toUrl(home, "https://com.aliyun.iot.ilop/page/ota/list");
        return Robolectric.buildActivity(OTAListActivity.class, next(home, OTAListActivity.class)).setup().get();
    }

    private static View row(OTAListActivity list, int position) {
        RecyclerView rows = list.mRefreshLayout.getRecyclerView();
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Intent next(Activity from, Class<? extends Activity> page) {
        Intent opened = shadowOf(from).getNextStartedActivity();
        assertEquals(page.getName(), opened == null ? null : opened.getComponent().getClassName());
        return opened;
    }

    private JsonObject device(String iotId) {
        for (JsonElement device : cloud.state().getAsJsonArray("devices")) {
            if (iotId.equals(device.getAsJsonObject().get("iotId").getAsString())) {
                return device.getAsJsonObject();
            }
        }
        throw new AssertionError("no device " + iotId);
    }

    /** Runs the main looper (the cloud's answers are posted there) until the condition holds. */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
