package com.aliyun.iotx.linkvisual.page.ipc;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.lifecycle.Lifecycle;

import com.aliyun.iot.ilop.page.device.SignedInStart;
import com.aliyun.iot.ilop.page.device.home.UserHomeFragment;
import com.aliyun.iot.ilop.page.device.home.data.HomeDeviceSectionData;
import com.aliyun.iot.ilop.page.device.home.device.AbsDeviceFragment;
import com.aliyun.iot.ilop.page.home.HomeActivity;
import com.aliyun.iotx.linkvisual.page.ipc.activity.main.IPCameraActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import cloudstandin.CloudStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start for the camera tests (the test asks for the device part's window shadow): the cloud stand-in,
 * then the signed-in start to the home (SignedInStart: MyApplication, which sets the camera pages up, a new user signed
 * in on the pages, the home the program routes to); then the camera as the user opens it, by a tap on its row in the
 * home's device list.
 */
final class CameraStart {

    /** The home the start ended on. */
    static HomeActivity home;

    private CameraStart() {
    }

    static CloudStandIn signedIn() throws Exception {
        CloudStandIn cloud = CloudStandIn.start(new String(Files.readAllBytes(Paths.get(CloudStandIn.SEED_FILE)), StandardCharsets.UTF_8), 0);
        home = SignedInStart.home();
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

    /** The intent the home's device list sends when the camera's row is tapped, resolved as Android resolves it. */
    static Intent cameraIntent() throws InterruptedException {
        AbsDeviceFragment list = (AbsDeviceFragment) ((UserHomeFragment) home.fragments[0]).deviceTab();
        // what the home asked for before (its permission request) was answered
        while (shadowOf(home).getNextStartedActivity() != null) ;
        // a tap while the list is redrawn (the home's loads answer on their own threads) is lost, as on a phone
        for (int tries = 0; tries < 5; tries++) {
            AtomicInteger row = new AtomicInteger(-1);
            await(() -> {
                row.set(-1);
                for (int i = 0; i < list.adapter.getData().size(); i++) {
                    HomeDeviceSectionData item = list.adapter.getData().get(i);
                    if (!item.isHeader && "iot-camera-1".equals(item.t.getIotId())) row.set(i);
                }
                return row.get() >= 0;
            });
            list.recyclerView.scrollToPosition(row.get());
            // the user waits (the page's time goes on) until the list has settled
            SignedInStart.waitFor(() -> !list.recyclerView.hasPendingAdapterUpdates() && !list.recyclerView.isLayoutRequested()
                    && !list.recyclerView.isAnimating() && list.recyclerView.findViewHolderForAdapterPosition(row.get()) != null);
            tap(list.recyclerView.findViewHolderForAdapterPosition(row.get()).itemView);
            if (shadowOf(home).peekNextStartedActivity() != null) break;
        }
        return SignedInStart.nextPage(home);
    }

    /** The live page the home's intent opens (the home pauses under it). */
    static IPCameraActivity livePage() throws InterruptedException {
        Intent intent = cameraIntent();
        assertEquals(IPCameraActivity.class.getName(), intent.getComponent().getClassName());
        if (home.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) SignedInStart.homePage.pause();
        return Robolectric.buildActivity(IPCameraActivity.class, intent).setup().get();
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
