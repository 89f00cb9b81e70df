/*
 * Opens the device group list the way the home does and checks group creation against the cloud.
 * openedByTheHome sends the home an intent with openGroup, builds the list from the intent the
 * home starts and waits for a seeded group. nameTheNewGroup taps the add view and fills the dialog
 * it shows. The guide test instead routes the guide's URL with two bound devices, names a group
 * through the naming page, finishes to a new home and reads the list that home opens. Lists on the
 * page and the cloud's groups array are compared by group name.
 */
package com.aliyun.iot.ilop.page.device.module.devicegroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.ilop.page.device.R;
import com.aliyun.iot.ilop.page.device.ShadowActivityWindowAfterAttach;
import com.aliyun.iot.ilop.page.device.SignedInStart;
import com.aliyun.iot.ilop.page.device.bean.response.ListDeviceGroupsResponse;
import com.aliyun.iot.ilop.page.device.module.devicegroup.view.DeviceGroupActivity;
import com.aliyun.iot.ilop.page.deviceadd.deployguide.view.DeployDeviceAddGroupActivity;
import com.aliyun.iot.ilop.page.deviceadd.deployguide.view.DeployDeviceGroupGuideSuccessActivity;
import com.aliyun.iot.ilop.page.home.HomeActivity;
import com.aliyun.iot.link.ui.component.LinkAlertDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cloudstandin.CloudStandIn;

/**
 * The group list, opened as the program opens it after a group was added (the group guide routes page/home with
 * openGroup; the home's device tab routes to page/deviceGroup): the guide's new group is in it; a group created by
 * name shows in the list and is the account's in the cloud; an empty name is refused with the page's toast and
 * creates nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowActivityWindowAfterAttach.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DeviceGroupActivityTest {
    private CloudStandIn cloud;
    private HomeActivity home;
    private DeviceGroupActivity groups;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start();
        home = SignedInStart.home();
    }

    private void openedByTheHome() {
        // onNewIntent with openGroup makes a running home open the group list; nextPage returns
        // the intent it starts.
        home.onNewIntent(new Intent().putExtra("openGroup", true));
        Intent opened = SignedInStart.nextPage(home);
        assertEquals(DeviceGroupActivity.class.getName(), opened.getComponent().getClassName());
        groups = Robolectric.buildActivity(DeviceGroupActivity.class, opened).setup().get();
        // "Evening lights" is in the cloud from the start, so its appearance shows the page's
        // first load has finished.
        SignedInStart.waitFor(() -> names(groups).contains("Evening lights"));
    }

    @Test
    public void theGroupGuideEndsOnTheGroupListWithTheNewGroup() {
        // a second plug just bound in a batch with the first: the batch page routes the group guide with them
        cloud.state().getAsJsonArray("devices").add(JsonParser.parseString("{\"iotId\": \"iot-plug-2\", \"productKey\": "
                + "\"a1Plug00001\", \"deviceName\": \"plug02\", \"nickName\": \"\", \"owned\": 1, \"status\": 1}"));
        Application application = RuntimeEnvironment.getApplication();
        Bundle added = new Bundle();
        // The list under DEVICE_BIND_SUCCESS names both plugs; the second was put into the cloud's
        // devices just before, so the guide can load two entries.
        added.putStringArrayList("DEVICE_BIND_SUCCESS", new ArrayList<>(Arrays.asList("iot-plug-1", "iot-plug-2")));
        // Routing by URL lets the Router pick the page; the next page started on the application
        // is the guide.
        Router.getInstance().toUrl(application, "https://com.aliyun.iot.ilop/page/device/group/deploy/guide", added);
        DeployDeviceGroupGuideSuccessActivity guide = Robolectric.buildActivity(DeployDeviceGroupGuideSuccessActivity.class,
                SignedInStart.nextPage(application)).setup().get();
        // The current home and both devices must be loaded before the guide's rows can act.
        SignedInStart.waitFor(() -> guide.mCurrentHome != null && guide.mAddDeviceDataList.size() == 2);

        // the guide's group row: the group page, named
        shadowOf(application).clearNextStartedActivities();
        // The group row starts the naming page for a result, so the poll reads the guide's
        // for-result queue, not the plain one.
        guide.findViewById(R.id.ll_group).performClick();
        SignedInStart.waitFor(() -> shadowOf(guide).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult named = shadowOf(guide).getNextStartedActivityForResult();
        DeployDeviceAddGroupActivity group = Robolectric.buildActivity(DeployDeviceAddGroupActivity.class, named.intent).setup().get();
        group.mEditDeviceGroup.setText("Porch");
        group.mOkImg.performClick();
        // Robolectric does not deliver results between separately built activities, so the naming
        // page's result code and intent are handed back by hand.
        shadowOf(guide).receiveResult(named.intent, shadowOf(group).getResultCode(), shadowOf(group).getResultIntent());

        // done: the group is made, the home opens afresh (page/home clears the task) and shows its groups
        shadowOf(application).clearNextStartedActivities();
        guide.findViewById(R.id.btn_ok).performClick();
        // Without the wait the started intent could still be pending when it is read.
        SignedInStart.waitFor(() -> shadowOf(guide).peekNextStartedActivity() != null);
        Intent homeAgain = SignedInStart.nextPage(guide);
        assertEquals(HomeActivity.class.getName(), homeAgain.getComponent().getClassName());
        HomeActivity newHome = Robolectric.buildActivity(HomeActivity.class, homeAgain).setup().get();
        // Taking the resume-time permission request off the new home's queue leaves the group
        // list's intent next.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(newHome).getNextStartedActivity().getAction()); // at its resume
        groups = Robolectric.buildActivity(DeviceGroupActivity.class, SignedInStart.nextPage(newHome)).setup().get();
        SignedInStart.waitFor(() -> names(groups).contains("Porch"));
        assertTrue(cloudGroupNames().contains("Porch"));
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void aGroupCreatedShowsInTheList() {
        openedByTheHome();
        // The new group must land at index before, at the end: with 2 groups loaded it is at index
        // 2 and the count becomes 3.
        int before = names(groups).size();
        nameTheNewGroup("Kitchen lights");
        SignedInStart.waitFor(() -> names(groups).size() == before + 1);
        assertEquals("Kitchen lights", names(groups).get(before));
        assertTrue(cloudGroupNames().contains("Kitchen lights"));

        // A second page built from the same intent loads from the cloud again, so the group must
        // be kept there and not only in the first page's adapter.
        DeviceGroupActivity again = Robolectric.buildActivity(DeviceGroupActivity.class, groups.getIntent()).setup().get();
        SignedInStart.waitFor(() -> names(again).contains("Kitchen lights"));
    }

    @Test
    public void anEmptyGroupNameIsRefused() {
        openedByTheHome();
        List<String> before = cloudGroupNames();
        nameTheNewGroup("");
        // The cloud's names must equal the list taken before the attempt, so nothing was created.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.home_input_is_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(before, cloudGroupNames());
    }

    private void nameTheNewGroup(String name) {
        groups.tvAddGroup.performClick();
        // The latest dialog is cast; any other dialog type there throws ClassCastException and
        // fails the test.
        LinkAlertDialog dialog = (LinkAlertDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEt().setText(name);
        dialog.getPositiveButton().performClick();
    }

    /**
     * Returns an empty list while the adapter is null, so the waits keep polling instead of
     * throwing before the first load.
     */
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
