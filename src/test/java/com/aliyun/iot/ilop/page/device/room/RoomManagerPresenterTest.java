package com.aliyun.iot.ilop.page.device.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.ilop.page.device.room.data.RoomData;
import com.aliyun.iot.ilop.page.device.room.manager.presenter.RoomManagerPresenter;
import com.aliyun.iot.ilop.page.device.room.manager.view.IRoomManagerView;
import com.aliyun.iot.modules.api.IRoomModule;
import com.aliyun.iot.modules.base.ModuleManager;
import com.aliyun.iot.modules.room.RoomModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cloudstandin.CloudStandIn;

/**
 * The room manager presenter lists a home's rooms from the cloud, and a room it creates is in the next list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AApplication.class)
public class RoomManagerPresenterTest {
    private CloudStandIn cloud;
    private final List<String> shown = new ArrayList<>();
    private final List<String> added = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start(new String(Files.readAllBytes(Paths.get(CloudStandIn.SEED_FILE)), StandardCharsets.UTF_8), 0);
        ModuleManager.getInstance().registerModule(IRoomModule.class, new RoomModule());
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void aCreatedRoomIsInTheNextList() {
        RoomManagerPresenter presenter = new RoomManagerPresenter();
        presenter.attachView(new IRoomManagerView() {
            @Override
            public void showRoomList(List<RoomData> roomList) {
                shown.clear();
                for (RoomData room : roomList) {
                    shown.add(room.getName());
                }
            }

            @Override
            public void addRoomInfo(RoomData roomData) {
                added.add(roomData.getRoomId());
            }

            @Override
            public void deleteRoomInfo(String roomId) {
            }

            @Override
            public void sortRoomSuccess() {
            }

            @Override
            public void showLoading() {
            }

            @Override
            public void hideLoading() {
            }

            @Override
            public void showErrorView() {
            }

            @Override
            public void showToast(String message) {
                shown.add("toast " + message);
            }
        });

        presenter.getRoomListInfo("home-1");
        waitFor(() -> !shown.isEmpty());
        assertEquals("[Living room, Bedroom]", shown.toString());

        presenter.createRoom("home-1", "Kitchen");
        waitFor(() -> !added.isEmpty());
        shown.clear();
        presenter.getRoomListInfo("home-1");
        waitFor(() -> !shown.isEmpty());
        assertEquals("[Living room, Bedroom, Kitchen]", shown.toString());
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
