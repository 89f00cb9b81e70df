/*
 * Reaches the group editor along the app's own path and checks its edits against the cloud's
 * groups. editorOfTheSeededGroup signs in, opens the group list from the home and lays it out so
 * its rows exist. It then clicks the row at position 1 and builds the editor from the intent that
 * row starts, waiting until the editor shows one member and at least one device to add. Each test
 * edits through the adapters, the bar button or the name dialog and reads group-1 back from the
 * cloud state.
 */
package com.aliyun.iot.ilop.page.device.module.groupediter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.ilop.page.device.ShadowActivityWindowAfterAttach;
import com.aliyun.iot.ilop.page.device.SignedInStart;
import com.aliyun.iot.ilop.page.device.module.devicegroup.view.DeviceGroupActivity;
import com.aliyun.iot.ilop.page.device.module.groupediter.view.GroupEditerActivity;
import com.aliyun.iot.ilop.page.home.HomeActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.aliyun.iot.link.ui.component.LinkAlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import cloudstandin.CloudStandIn;

/**
 * The group editor opened as the program opens it (after the start, the home opens its group list, a group's row
 * routes to page/groupEditer): it shows the group's devices and the account's others from the cloud, and a device
 * moved into the group is in it in the cloud after Save; the group's name, tapped, renames it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowActivityWindowAfterAttach.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GroupEditerActivityTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void aDeviceMovedIntoTheGroupIsInItAfterSave() throws Exception {
        GroupEditerActivity editor = editorOfTheSeededGroup();

        // Position 0 of the add list moves that device into the group; it then sits at index 1 of
        // the member list, after iot-light-1.
        editor.onAddDevice(editor.deviceGroupSingleAddAdapter.list, 0);
        String moved = editor.deviceGroupSingleDefaultAdapter.getDeviceGroupSingleDefaultList().get(1).iotId;
        // The bar button's action is invoked directly with null, not through a view; the editor
        // finishing marks the end of the save.
        editor.uiBarButtonItem.getAction().invoke(null);
        SignedInStart.waitFor(editor::isFinishing);

        JsonArray iotIds = cloudGroup().getAsJsonArray("iotIds");
        // Two ids: the group's original member and the moved device.
        assertEquals(2, iotIds.size());
        assertTrue(iotIds.toString(), iotIds.toString().contains(moved));
    }

    @Test
    public void aGroupRenamedByItsNameIsRenamedInTheCloud() throws Exception {
        GroupEditerActivity editor = editorOfTheSeededGroup();

        editor.deviceGroupName.performClick();
        LinkAlertDialog dialog = (LinkAlertDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEt().setText("Hall lamps");
        dialog.getPositiveButton().performClick();
        // The cloud is read only after the editor's name view shows the new name.
        SignedInStart.waitFor(() -> "Hall lamps".equals(editor.deviceGroupName.getText().toString()));
        assertEquals("Hall lamps", cloudGroup().get("name").getAsString());
    }

    private JsonObject cloudGroup() {
        for (JsonElement group : cloud.state().getAsJsonArray("groups")) {
            // Groups are matched on controlGroupId, the value the list row passes to the editor as
            // groupId.
            if ("group-1".equals(group.getAsJsonObject().get("controlGroupId").getAsString())) {
                return group.getAsJsonObject();
            }
        }
        throw new AssertionError("group-1");
    }

    private static GroupEditerActivity editorOfTheSeededGroup() throws Exception {
        HomeActivity home = SignedInStart.home();
        home.onNewIntent(new Intent().putExtra("openGroup", true));
        DeviceGroupActivity groups = Robolectric.buildActivity(DeviceGroupActivity.class, SignedInStart.nextPage(home)).setup().get();
        // Two groups must be loaded: position 1 is checked to be Evening lights, whose row opens
        // group-1.
        SignedInStart.waitFor(() -> groups.deviceGroupAdapter.getItemCount() == 2);
        RecyclerView list = groups.rvDeviceGroup;
        // Without measure and layout, findViewHolderForAdapterPosition finds no holder for the row
        // to be clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals("Evening lights", groups.deviceGroupAdapter.list.get(1).groupName);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent opened = SignedInStart.nextPage(groups);
        assertEquals(GroupEditerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("group-1", opened.getStringExtra("groupId"));

        final GroupEditerActivity editor = Robolectric.buildActivity(GroupEditerActivity.class, opened).create().start().resume().get();
        // Both lists load asynchronously; the tests need exactly one member to compare and at
        // least one device to move.
        SignedInStart.waitFor(() -> editor.deviceGroupSingleDefaultAdapter.getItemCount() == 1 && editor.deviceGroupSingleAddAdapter.getItemCount() > 0);
        assertEquals("iot-light-1", editor.deviceGroupSingleDefaultAdapter.getDeviceGroupSingleDefaultList().get(0).iotId);
        return editor;
    }
}
