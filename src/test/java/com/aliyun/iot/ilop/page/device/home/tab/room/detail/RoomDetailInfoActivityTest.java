package com.aliyun.iot.ilop.page.device.home.tab.room.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.ilop.Finger;
import com.aliyun.iot.ilop.page.device.R;
import com.aliyun.iot.ilop.page.device.ShadowActivityWindowAfterAttach;
import com.aliyun.iot.ilop.page.device.SignedInStart;
import com.aliyun.iot.ilop.page.device.room.data.RoomData;
import com.aliyun.iot.ilop.page.home.HomeActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import cloudstandin.CloudStandIn;

/**
 * A room's page after the program's start for a signed-in account: the room's devices come from the cloud; a device's
 * switch, tapped with a finger once the page has loaded (no loading layer left over it), switches it in the cloud. No
 * page of the build opens it (no caller, URL or page configuration names it), so the test opens it with the extras it
 * reads, over the home.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowActivityWindowAfterAttach.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RoomDetailInfoActivityTest {
    private CloudStandIn cloud;
    private RoomDetailInfoActivity page;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start();
        HomeActivity home = SignedInStart.home();
        RoomData room = new RoomData();
        room.setRoomId("room-1");
        room.setName("Living room");
        Intent intent = new Intent(home, RoomDetailInfoActivity.class);
        intent.putExtra(RoomDetailInfoActivity.ROOM_DETAIL_DATA_KEY, room);
        intent.putExtra("HOME_ID_KEY", "home-1");
        page = Robolectric.buildActivity(RoomDetailInfoActivity.class, intent).create().start().resume().visible().get();
        SignedInStart.waitFor(() -> page.adapter != null && page.adapter.getData().size() == 2);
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
        list.getRootView().measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.getRootView().layout(0, 0, 1080, 1920);
        View lightSwitch = list.findViewHolderForAdapterPosition(page.adapter.getHeaderLayoutCount()).itemView
                .findViewById(R.id.deviceActionBtn);
        assertTrue(lightSwitch.isSelected());
        // the loaded page keeps no loading layer, which would take the finger's tap
        assertNull(page.getSupportFragmentManager().findFragmentByTag("1563175434"));
        Finger.tap(lightSwitch);

        SignedInStart.waitFor(() -> "0".equals(light().getAsJsonObject("properties").get("LightSwitch").getAsString()));
    }

    private JsonObject light() {
        for (JsonElement device : cloud.state().getAsJsonArray("devices")) {
            if ("iot-light-1".equals(device.getAsJsonObject().get("iotId").getAsString())) {
                return device.getAsJsonObject();
            }
        }
        return null;
    }
}
