package com.aliyun.iot.ilop.page.device.module.devicegroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.aliyun.iot.ilop.page.device.R;
import com.aliyun.iot.ilop.page.device.ShadowActivityWindowAfterAttach;
import com.aliyun.iot.ilop.page.device.SignedInStart;
import com.aliyun.iot.ilop.page.device.bean.response.ListDeviceGroupsResponse;
import com.aliyun.iot.ilop.page.device.module.devicegroup.view.DeviceGroupActivity;
import com.aliyun.iot.ilop.page.home.HomeActivity;
import com.aliyun.iot.link.ui.component.LinkAlertDialog;
import com.google.gson.JsonElement;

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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cloudstandin.CloudStandIn;

/**
 * The group list, opened as the program opens it after a group was added (the home asked to open its groups, its
 * device tab routes to page/deviceGroup): a group created by name shows in the list and is the account's in the
 * cloud; an empty name is refused with the page's toast and creates nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowActivityWindowAfterAttach.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DeviceGroupActivityTest {
    private CloudStandIn cloud;
    private DeviceGroupActivity groups;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start();
        HomeActivity home = SignedInStart.home();
        home.onNewIntent(new Intent().putExtra("openGroup", true));
        Intent opened = SignedInStart.nextPage(home);
        assertEquals(DeviceGroupActivity.class.getName(), opened.getComponent().getClassName());
        groups = Robolectric.buildActivity(DeviceGroupActivity.class, opened).setup().get();
        SignedInStart.waitFor(() -> names(groups).contains("Evening lights"));
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void aGroupCreatedShowsInTheList() {
        int before = names(groups).size();
        nameTheNewGroup("Kitchen lights");
        SignedInStart.waitFor(() -> names(groups).size() == before + 1);
        assertEquals("Kitchen lights", names(groups).get(before));
        assertTrue(cloudGroupNames().contains("Kitchen lights"));

        DeviceGroupActivity again = Robolectric.buildActivity(DeviceGroupActivity.class, groups.getIntent()).setup().get();
        SignedInStart.waitFor(() -> names(again).contains("Kitchen lights"));
    }

    @Test
    public void anEmptyGroupNameIsRefused() {
        List<String> before = cloudGroupNames();
        nameTheNewGroup("");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.home_input_is_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(before, cloudGroupNames());
    }

    private void nameTheNewGroup(String name) {
        groups.tvAddGroup.performClick();
        LinkAlertDialog dialog = (LinkAlertDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEt().setText(name);
        dialog.getPositiveButton().performClick();
    }

    private static List<String> names(DeviceGroupActivity page) {
        List<String> names = new ArrayList<>();
        if (page.deviceGroupAdapter != null) {
            for (ListDeviceGroupsResponse.DeviceGroup group : page.deviceGroupAdapter.list) {
                names.add(group.groupName);
            }
        }
        return names;
    }

    private List<String> cloudGroupNames() {
        List<String> names = new ArrayList<>();
        for (JsonElement group : cloud.state().getAsJsonArray("groups")) {
            names.add(group.getAsJsonObject().get("name").getAsString());
        }
        return names;
    }
}
