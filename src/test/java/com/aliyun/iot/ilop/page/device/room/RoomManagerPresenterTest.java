/*
 * Drives RoomManagerPresenter through an anonymous IRoomManagerView that records what the
 * presenter hands back: room names in shown, created ids in added, deleted ids in deleted. Each
 * step calls the presenter and then waits with SignedInStart.waitFor until the matching list is
 * non-empty, so a list must be emptied before the step it waits on. setUp starts the cloud and
 * signs in, and tearDown stops the cloud.
 */
package com.aliyun.iot.ilop.page.device.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aliyun.iot.ilop.EarlierRun;
import com.aliyun.iot.ilop.page.device.SignedInStart;
import com.aliyun.iot.ilop.page.device.room.data.RoomData;
import com.aliyun.iot.ilop.page.device.room.manager.presenter.RoomManagerPresenter;
import com.aliyun.iot.ilop.page.device.room.manager.view.IRoomManagerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cloudstandin.CloudStandIn;

/**
 * After the program's start for a signed-in account, the room manager presenter lists a home's rooms from the cloud
 * (through the room module the start's module scan registers), and a room it creates is in the next list and is
 * deleted by the id it was given.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomManagerPresenterTest {
    private CloudStandIn cloud;
    /**
     * Holds the names from the latest showRoomList, plus a "toast <message>" entry for each toast
     * shown since, so an error also ends a wait and shows up in the asserted text.
     */
    private final List<String> shown = new ArrayList<>();
    private final List<String> added = new ArrayList<>();
    private final List<String> deleted = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start();
        EarlierRun.signInOnThePages(RuntimeEnvironment.getApplication(), "13800000000", "demo1234");
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void aCreatedRoomIsInTheNextListAndDeletedByItsId() {
        RoomManagerPresenter presenter = new RoomManagerPresenter();
        presenter.attachView(new IRoomManagerView() {
            @Override
            public void showRoomList(List<RoomData> roomList) {
                // Each list call delivers the whole list, so the old names are dropped rather than
                // appended to.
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
                deleted.add(roomId);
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
                // A toast goes into shown rather than being ignored, so a failed call stops the
                // waits below and its message appears in the assertion's output.
                shown.add("toast " + message);
            }
        });

        presenter.getRoomListInfo("home-1");
        SignedInStart.waitFor(() -> !shown.isEmpty());
        assertEquals("[Living room, Bedroom]", shown.toString());

        presenter.createRoom("home-1", "Kitchen");
        SignedInStart.waitFor(() -> !added.isEmpty());
        // Emptied first so the wait below sees the fresh list, not the one asserted above.
        shown.clear();
        presenter.getRoomListInfo("home-1");
        SignedInStart.waitFor(() -> !shown.isEmpty());
        assertEquals("[Living room, Bedroom, Kitchen]", shown.toString());

        shown.clear();
        // added.get(0) is the id the presenter reported for the room made by createRoom.
        presenter.deleteRoom("home-1", added.get(0));
        // Ends on either the delete callback or a toast; shown staying "[]" then proves no toast
        // came.
        SignedInStart.waitFor(() -> !deleted.isEmpty() || !shown.isEmpty());
        assertEquals("[]", shown.toString());
        presenter.getRoomListInfo("home-1");
        SignedInStart.waitFor(() -> !shown.isEmpty());
        assertEquals("[Living room, Bedroom]", shown.toString());
    }
}
