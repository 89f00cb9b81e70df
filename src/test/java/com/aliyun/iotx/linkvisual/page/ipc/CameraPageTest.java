package com.aliyun.iotx.linkvisual.page.ipc;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.aliyun.alink.linksdk.tools.AError;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.ilop.page.device.bean.request.ListDevicesRequest;
import com.aliyun.iot.ilop.page.device.bean.response.ListDevicesResponse;
import com.aliyun.iot.ilop.page.device.module.base.IPresenterListener;
import com.aliyun.iot.ilop.page.device.module.mydevice.presenter.MyDevicePresenterImpl;
import com.aliyun.iotx.linkvisual.page.ipc.activity.album.AlbumActivity;
import com.aliyun.iotx.linkvisual.page.ipc.activity.main.IPCameraActivity;
import com.aliyun.iotx.linkvisual.page.ipc.activity.setting.SettingActivity;
import com.aliyun.iotx.linkvisual.page.ipc.activity.videoplay.VideoPlayContainActivity;
import com.aliyun.iotx.linkvisual.page.ipc.view.NItemView;
import com.aliyun.iotx.linkvisual.page.ipc.config.IPCConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import cloudstandin.CloudStandIn;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera's live page, opened by the intent the device list sends for a camera, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AApplication.class)
public class CameraPageTest {

    private CloudStandIn cloud;

    @Before
    public void startCloud() throws Exception {
        cloud = CloudStandIn.start(new String(Files.readAllBytes(Paths.get(CloudStandIn.SEED_FILE)), StandardCharsets.UTF_8), 0);
        // as the application sets the camera pages up at start (ILOPApplication)
        IPCConfigManager.getInstance().init(RuntimeEnvironment.getApplication(), "2.0.0", false);
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static int albumSize() {
        File[] files = MediaUtils.getAlbumDir().listFiles();
        return files == null ? 0 : files.length;
    }

    /** The intent the device list sends for the camera: its presenter opens the panel of a device it has listed. */
    private Intent cameraIntent() throws InterruptedException {
        Activity deviceList = Robolectric.buildActivity(Activity.class).setup().get();
        MyDevicePresenterImpl presenter = new MyDevicePresenterImpl(deviceList);
        // the first page of all devices, as the device list asks for it
        presenter.getDeviceAndGroupList(new ListDevicesRequest((String) null), false, new IPresenterListener<ListDevicesRequest, ListDevicesResponse>() {
            @Override
            public void onSuccess(ListDevicesRequest request, ListDevicesResponse response) {
            }

            @Override
            public void onFail(ListDevicesRequest request, AError error) {
            }
        });
        await(() -> presenter.startDevicePanel("iot-camera-1"));
        return shadowOf(deviceList).getNextStartedActivity();
    }

    /** The pan and tilt commands (ActionType) the camera got, in order. */
    private List<Integer> ptzActions() {
        List<Integer> actions = new java.util.ArrayList<>();
        for (JsonElement one : cloud.state().getAsJsonArray("devices")) {
            JsonObject device = one.getAsJsonObject();
            if ("iot-camera-1".equals(device.get("iotId").getAsString()) && device.has("serviceCalls")) {
                for (JsonElement call : device.getAsJsonArray("serviceCalls").deepCopy()) {
                    if ("PTZActionControl".equals(call.getAsJsonObject().get("identifier").getAsString())) {
                        actions.add(call.getAsJsonObject().getAsJsonObject("args").get("ActionType").getAsInt());
                    }
                }
            }
        }
        return actions;
    }

    /** The page resolves from the device list's intent, plays the live stream, and a snapshot lands in the album. */
    @Test
    public void theLivePagePlaysAndASnapshotGoesToTheAlbum() throws Exception {
        Intent intent = cameraIntent();
        List<ResolveInfo> pages = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        assertEquals(1, pages.size());
        assertEquals(IPCameraActivity.class.getName(), pages.get(0).activityInfo.name);

        IPCameraActivity page = Robolectric.buildActivity(IPCameraActivity.class, intent).setup().get();
        await(() -> page.playerController.getPlayState() == 3);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        int before = albumSize();
        page.findViewById(R.id.capture_bt).performClick();
        await(() -> albumSize() == before + 1);
    }

    /** A finger held up on the pan and tilt pad turns the camera up again and again until it lifts. */
    @Test
    public void holdingThePadKeepsTheCameraTurning() throws Exception {
        IPCameraActivity page = Robolectric.buildActivity(IPCameraActivity.class, cameraIntent()).setup().get();
        await(() -> page.playerController.getPlayState() == 3 && page.ptzControlView != null);
        PtzControlView pad = page.ptzControlView;
        pad.layout(0, 0, 400, 400);
        long downTime = SystemClock.uptimeMillis();
        // the ball dragged three quarters of the way up from the pad's centre
        pad.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, 200, 50, 0));
        await(() -> java.util.Collections.frequency(ptzActions(), 2) >= 3);
        pad.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 200, 50, 0));
        Thread.sleep(200);
        int afterRelease = ptzActions().size();
        Thread.sleep(800);
        assertEquals(afterRelease, ptzActions().size());
    }

    /** The settings row of that title on the graphic settings page, opened from the live page's header. */
    private NItemView graphicSettingsRow(IPCameraActivity page, String title) throws InterruptedException {
        page.header.getRightView().performClick();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        BaseSettingFragment bottom = (BaseSettingFragment) settings.getSupportFragmentManager().getFragments().get(0);
        bottom.itemViews[0].performClick();
        AtomicReference<NItemView> row = new AtomicReference<>();
        await(() -> {
            for (Fragment shown : settings.getSupportFragmentManager().getFragments()) {
                if (shown instanceof IpcSettingFragment && ((IpcSettingFragment) shown).itemViews != null) {
                    for (NItemView one : ((IpcSettingFragment) shown).itemViews) {
                        if (title.equals(one.getTitle())) row.set(one);
                    }
                }
            }
            return row.get() != null;
        });
        return row.get();
    }

    private int cameraProperty(String identifier) {
        for (JsonElement one : cloud.state().getAsJsonArray("devices")) {
            JsonObject device = one.getAsJsonObject();
            if ("iot-camera-1".equals(device.get("iotId").getAsString()) && device.getAsJsonObject("properties").has(identifier)) {
                return device.getAsJsonObject("properties").get(identifier).getAsInt();
            }
        }
        return -1;
    }

    /** The microphone switched off in the camera's settings is off in the cloud, and reads back off on the next visit. */
    @Test
    public void aSwitchChangedInSettingsReadsBackChanged() throws Exception {
        IPCameraActivity page = Robolectric.buildActivity(IPCameraActivity.class, cameraIntent()).setup().get();
        String mic = page.getString(R.string.ipc_setting_mic);
        NItemView row = graphicSettingsRow(page, mic);
        assertTrue(row.isSwitchChecked());
        row.performClick();
        await(() -> cameraProperty("MicSwitch") == 0);

        NItemView again = graphicSettingsRow(page, mic);
        await(() -> !again.isSwitchChecked());
    }

    /** A recording the cloud has for the camera today is listed on the playback page the live page's alarm videos open. */
    @Test
    public void todaysCloudRecordingIsListedForPlayback() throws Exception {
        java.time.format.DateTimeFormatter format = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        java.time.LocalDateTime start = java.time.LocalDate.now().atTime(0, 10);
        JsonObject recording = new JsonObject();
        recording.addProperty("iotId", "iot-camera-1");
        recording.addProperty("fileName", "alarm-0010.mp4");
        recording.addProperty("beginTime", start.format(format));
        recording.addProperty("endTime", start.plusMinutes(2).format(format));
        recording.addProperty("recordType", 1);
        JsonArray recordings = new JsonArray();
        recordings.add(recording);
        cloud.state().add("ipcRecords", recordings);

        IPCameraActivity page = Robolectric.buildActivity(IPCameraActivity.class, cameraIntent()).setup().get();
        page.findViewById(R.id.alarm_videos_ll).performClick();
        VideoPlayContainActivity playback = Robolectric.buildActivity(VideoPlayContainActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        RecordVideoPlayFragment day = (RecordVideoPlayFragment) playback.getSupportFragmentManager().findFragmentById(R.id.fl_contain);
        await(() -> day.videoInfos.size() == 1);
        assertEquals("alarm-0010.mp4", day.videoInfos.get(0).fileName);
    }

    /** A picture the camera took, kept in the cloud, is listed in the album the live page opens. */
    @Test
    public void theCamerasPictureIsListedInTheAlbum() throws Exception {
        long taken = System.currentTimeMillis() - 60000;
        JsonObject picture = new JsonObject();
        picture.addProperty("iotId", "iot-camera-1");
        picture.addProperty("pictureId", "pic-1");
        picture.addProperty("time", taken);
        picture.addProperty("pictureTime", String.valueOf(taken));
        cloud.state().getAsJsonArray("ipcPictures").add(picture);

        IPCameraActivity page = Robolectric.buildActivity(IPCameraActivity.class, cameraIntent()).setup().get();
        page.findViewById(R.id.album_ll).performClick();
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        await(() -> album.presenter.albumAdapter != null && album.presenter.albumAdapter.getDataSize() == 1);
        assertEquals("pic-1", album.presenter.albumAdapter.getItems().get(0).getPictureId());
    }

    /** When the phone's network changes, the live page stops the stream and plays it again. */
    @Test
    public void aNetworkChangeRestartsTheLiveStream() throws Exception {
        IPCameraActivity page = Robolectric.buildActivity(IPCameraActivity.class, cameraIntent()).setup().get();
        await(() -> page.playerController.getPlayState() == 3);

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.playerController.getPlayState() != 3);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        await(() -> page.playerController.getPlayState() == 3);
    }
}
