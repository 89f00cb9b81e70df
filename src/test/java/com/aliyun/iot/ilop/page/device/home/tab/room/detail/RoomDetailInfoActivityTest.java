package com.aliyun.iot.ilop.page.device.home.tab.room.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.ilop.page.device.R;
import com.aliyun.iot.ilop.page.device.ShadowActivityWindowAfterAttach;
import com.aliyun.iot.ilop.page.device.room.data.RoomData;
import com.aliyun.iot.modules.api.IHomeModule;
import com.aliyun.iot.modules.api.IUserDeviceModule;
import com.aliyun.iot.modules.base.ModuleManager;
import com.aliyun.iot.modules.device.UserDeviceModule;
import com.aliyun.iot.modules.home.HomeModule;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import cloudstandin.CloudStandIn;

/**
 * A room's page: the room's devices come from the cloud; a device's switch switches it in the cloud.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AApplication.class, shadows = ShadowActivityWindowAfterAttach.class)
public class RoomDetailInfoActivityTest {
    private CloudStandIn cloud;
    private RoomDetailInfoActivity page;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start(new String(Files.readAllBytes(Paths.get(CloudStandIn.SEED_FILE)), StandardCharsets.UTF_8), 0);
        ModuleManager.getInstance().registerModule(IHomeModule.class, new HomeModule());
        ModuleManager.getInstance().registerModule(IUserDeviceModule.class, new UserDeviceModule());
        RoomData room = new RoomData();
        room.setRoomId("room-1");
        room.setName("Living room");
        Intent intent = new Intent(AApplication.getInstance(), RoomDetailInfoActivity.class);
        intent.putExtra(RoomDetailInfoActivity.ROOM_DETAIL_DATA_KEY, room);
        intent.putExtra("HOME_ID_KEY", "home-1");
        page = Robolectric.buildActivity(RoomDetailInfoActivity.class, intent).create().start().resume().visible().get();
        waitFor(() -> page.adapter != null && page.adapter.getData().size() == 2);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void theRoomsDevicesAreShownAndTheirSwitchSwitchesThem() {
        assertEquals("iot-light-1", page.adapter.getData().get(0).getIotId());
        assertEquals("iot-camera-1", page.adapter.getData().get(1).getIotId());

        RecyclerView list = page.mRefreshLayout.getRecyclerView();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View lightSwitch = list.findViewHolderForAdapterPosition(page.adapter.getHeaderLayoutCount()).itemView
                .findViewById(R.id.deviceActionBtn);
        assertTrue(lightSwitch.isSelected());
        lightSwitch.performClick();

        waitFor(() -> "0".equals(light().getAsJsonObject("properties").get("LightSwitch").getAsString()));
    }

    private JsonObject light() {
        for (JsonElement device : cloud.state().getAsJsonArray("devices")) {
            if ("iot-light-1".equals(device.getAsJsonObject().get("iotId").getAsString())) {
                return device.getAsJsonObject();
            }
        }
        return null;
    }

    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
