package com.aliyun.iotx.linkvisual.page.ipc;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.aliyun.alink.linksdk.tools.AError;
import com.aliyun.iot.ilop.EarlierRun;
import com.aliyun.iot.ilop.page.device.bean.request.ListDevicesRequest;
import com.aliyun.iot.ilop.page.device.bean.response.ListDevicesResponse;
import com.aliyun.iot.ilop.page.device.module.base.IPresenterListener;
import com.aliyun.iot.ilop.page.device.module.mydevice.presenter.MyDevicePresenterImpl;
import com.aliyun.iotx.linkvisual.page.ipc.activity.main.IPCameraActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import cloudstandin.CloudStandIn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start for the camera tests (the test asks for a lazy application): the cloud stand-in, an earlier
 * run's accepted agreement, the program's own Application (MyApplication, which sets the camera pages up), the
 * account signed in; then the camera as the device list opens it.
 */
final class CameraStart {

    private CameraStart() {
    }

    static CloudStandIn signedIn() throws Exception {
        CloudStandIn cloud = CloudStandIn.start(new String(Files.readAllBytes(Paths.get(CloudStandIn.SEED_FILE)), StandardCharsets.UTF_8), 0);
        EarlierRun.agreementAccepted();
        EarlierRun.signIn(RuntimeEnvironment.getApplication(), "13800000000", "demo1234");
        return cloud;
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The intent the device list sends for the camera: its presenter opens the panel of a device it has listed. */
    static Intent cameraIntent() throws InterruptedException {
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

    /** The live page the device list's intent opens. */
    static IPCameraActivity livePage() throws InterruptedException {
        return Robolectric.buildActivity(IPCameraActivity.class, cameraIntent()).setup().get();
    }

    /** A finger's tap at the middle of the view where the page shows it, as the window hands it on. */
    static void tap(View view) {
        assertTrue("not on the page", view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page the activity started last, opened. */
    static <T extends Activity> T next(Activity from, Class<T> page) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    static JsonObject camera(CloudStandIn cloud) {
        for (JsonElement device : cloud.state().getAsJsonArray("devices")) {
            if ("iot-camera-1".equals(device.getAsJsonObject().get("iotId").getAsString())) return device.getAsJsonObject();
        }
        throw new AssertionError("no camera in the seed");
    }
}
