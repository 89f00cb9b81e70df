/*
 * Drives the widget pages and the home-screen widget providers under Robolectric, against a cloud
 * that is started and signed into before each test and stopped after it. Each test edits the
 * cloud's JSON state (widgets, components, scenes, devices, sessions) before it opens a page, so
 * the page's requests see the edit. The test then waits with a polling await that pumps the main
 * looper, and checks the views and the cloud state. Job work is run by hand on a separate thread,
 * and widget views are redrawn on the main thread. The providers' static fields carry data between
 * the pages, the jobs and the widgets, so a test that sets them by hand clears them again.
 */
package com.aliyun.iot.ilop.page.mine.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.ilop.EarlierRun;
import com.aliyun.iot.ilop.Finger;
import com.aliyun.iot.link.ui.component.statusview.LinkLoadingStatusFragment;
import com.aliyun.iot.ilop.page.mine.R;
import com.aliyun.iot.ilop.page.mine.appwidget.activity.AppWidgetActivity;
import com.aliyun.iot.ilop.page.mine.appwidget.activity.DeviceWidgetActivity;
import com.aliyun.iot.ilop.page.mine.appwidget.bean.AppWidgetDevice;
import com.aliyun.iot.ilop.page.mine.appwidget.bean.PropertyBean;
import com.aliyun.iot.ilop.page.mine.appwidget.provider.DeviceWidgetProvider;
import com.aliyun.iot.ilop.page.mine.appwidget.activity.SceneWidgetActivity;
import com.aliyun.iot.ilop.page.mine.appwidget.provider.SceneWidgetProvider;
import com.aliyun.iot.ilop.page.mine.appwidget.rest.RequestHelper;
import com.aliyun.iot.ilop.page.mine.appwidget.scheduler.DeviceJobScheduler;
import com.aliyun.iot.ilop.page.mine.appwidget.scheduler.SceneJobScheduler;
import com.aliyun.iot.ilop.page.mine.appwidget.utils.ResourceUtils;
import com.aliyun.iot.ilop.page.mine.home.MineHomePageFragment;
import com.aliyun.iot.ilop.page.mine.home.MinePageTest;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import cloudstandin.CloudStandIn;

/** The home-screen widgets for an account signed in at the program's start: the widget pages (opened as the "me" page opens them) and the widgets. */
@RunWith(RobolectricTestRunner.class)
public class AppWidgetPageTest {

    /**
     * A new cloud for each test; the tests read and change its state() JSON directly to set up
     * data and to check what the app saved.
     */
    private CloudStandIn cloud;

    @Before
    public void start() throws Exception {
        // Started before the sign-in, so each test begins with a new cloud and an account already
        // signed in.
        cloud = CloudStandIn.start();
        EarlierRun.signInOnThePages(RuntimeEnvironment.getApplication(), "13800000000", "demo1234");
    }

    @After
    public void stop() {
        // Stopped after every test, so the next test's start() gets a cloud of its own.
        cloud.stop();
    }

    /**
     * Polls the condition until it is true and fails with "timed out" after 15 seconds. Each round
     * runs the tasks posted to the paused main looper, so responses delivered on the main thread
     * can land, then sleeps 10 ms so background threads can move on.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // The deadline is taken once, so the whole wait is limited to 15000 ms however many rounds
        // it takes.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            // Checked before each idle, so a condition that never comes true ends in a failure
            // instead of an endless loop.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Robolectric's main looper runs posted work only when it is idled; without this,
            // callbacks posted to the main thread would never run and the condition could never
            // change.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void thePageShowsTheScenesAndDevicesPickedForTheWidgets() throws Exception {
        AppWidgetActivity empty = Robolectric.buildActivity(AppWidgetActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AppWidgetActivity.class)).setup().get();
        // Both loading flags must clear before the empty-state labels can be judged; a label read
        // while loading would tell nothing.
        await(() -> !empty.isSceneLoading && !empty.isDeviceLoading);
        assertEquals(View.VISIBLE, empty.tvNoScene.getVisibility());
        assertEquals(View.VISIBLE, empty.tvNoDevice.getVisibility());

        // One scene id in the cloud's widget list and one component for the light: the cloud's
        // record of what the widgets show.
        JsonArray scenes = new JsonArray();
        scenes.add("scene-1");
        cloud.state().add("widgets", scenes);
        JsonObject light = new JsonObject();
        light.addProperty("iotId", "iot-light-1");
        light.addProperty("productKey", "a1Light0001");
        cloud.state().getAsJsonArray("components").add(light);

        // A second page, because the first one loaded its lists once, at setup, before these
        // edits.
        AppWidgetActivity page = Robolectric.buildActivity(AppWidgetActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AppWidgetActivity.class)).setup().get();
        // Waits on the adapters' data rather than the flags, because the rows are what is checked
        // next.
        await(() -> !page.sceneAdapter.getData().isEmpty() && !page.deviceAdapter.getData().isEmpty());
        assertEquals("Going out", page.sceneAdapter.getData().get(0).name);
        assertEquals("Living room light", page.deviceAdapter.getData().get(0).nickName);
        // The light's first switch must come back marked as checked.
        assertTrue(page.deviceAdapter.getData().get(0).getSwitchList().get(0).isCheck());
        assertEquals(View.GONE, page.tvNoScene.getVisibility());
        assertEquals(View.VISIBLE, page.gridDevice.getVisibility());
    }

    @Test
    public void aScenePickedOnTheSceneWidgetPageIsSavedAndShown() throws Exception {
        AppWidgetActivity page = Robolectric.buildActivity(AppWidgetActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AppWidgetActivity.class)).setup().get();
        await(() -> !page.isSceneLoading && !page.isDeviceLoading);
        // The add button starts the scene picker for a result; Robolectric records the start
        // instead of running it.
        page.findViewById(R.id.tv_add_scene).performClick();
        // The recorded start gives the picker's intent, which is used here to build the picker and
        // later to return its result.
        ShadowActivity.IntentForResult asked = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(SceneWidgetActivity.class.getName(), asked.intent.getComponent().getClassName());

        SceneWidgetActivity scenes = Robolectric.buildActivity(SceneWidgetActivity.class, asked.intent).setup().get();
        await(() -> !scenes.notAddedAdapter.getData().isEmpty());
        // Found by name because the picker's order is not fixed; -1 if no such row exists, and the
        // last match wins.
        int goingOut = -1;
        for (int i = 0; i < scenes.notAddedAdapter.getData().size(); i++) {
            if ("Going out".equals(scenes.notAddedAdapter.getData().get(i).name)) goingOut = i;
        }
        // Moves the row at that index into the picked list, as a tap on its add control would.
        scenes.onAddSceneListener.addScene(goingOut);
        // Runs the navigation bar's save action directly; the action takes no view, so null is
        // passed.
        scenes.saveItem.getAction().invoke(null);
        // The picker finishes only once its save has gone through, so finishing marks the point
        // where the cloud can be checked.
        await(scenes::isFinishing);
        assertEquals(1, cloud.state().getAsJsonArray("widgets").size());
        assertEquals("scene-1", cloud.state().getAsJsonArray("widgets").get(0).getAsString());

        // Hands the picker's result code and data back to the page the way the system would, which
        // makes the page load its scenes again.
        shadowOf(page).receiveResult(asked.intent, shadowOf(scenes).getResultCode(), shadowOf(scenes).getResultIntent());
        await(() -> !page.sceneAdapter.getData().isEmpty() && !page.isSceneLoading);
        assertEquals("Going out", page.sceneAdapter.getData().get(0).name);
    }

    /** A save the cloud refuses (the session expired meanwhile) is not taken as saved: the scene page stays. */
    @Test
    public void aSceneSaveTheCloudRefusesKeepsTheScenePage() throws Exception {
        // Opened on its own, with no page waiting for its result.
        SceneWidgetActivity scenes = Robolectric.buildActivity(SceneWidgetActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SceneWidgetActivity.class)).setup().get();
        await(() -> !scenes.notAddedAdapter.getData().isEmpty());
        scenes.onAddSceneListener.addScene(0);
        // Emptying the cloud's sessions invalidates the signed-in session, so the save request
        // that follows is refused.
        cloud.state().getAsJsonObject("sessions").keySet().clear();
        scenes.saveItem.getAction().invoke(null);
        // Waits for either ending: the page finishing or a toast showing the refusal. The next
        // line then asserts which of them happened.
        await(() -> scenes.isFinishing() || ShadowToast.getLatestToast() != null);
        assertFalse(scenes.isFinishing());
        // Nothing reached the cloud's widget list.
        assertEquals(0, cloud.state().getAsJsonArray("widgets").size());
    }

    @Test
    public void aSceneTappedOnTheSceneWidgetIsFiredInTheCloud() throws Exception {
        // The seeded plug; it stays null if the seed has no such device, and the next line would
        // then fail.
        JsonObject plug = null;
        for (JsonElement device : cloud.state().getAsJsonArray("devices")) {
            if ("iot-plug-1".equals(device.getAsJsonObject().get("iotId").getAsString())) plug = device.getAsJsonObject();
        }
        // The plug is turned on first, so the scene's effect can be seen as a change to 0.
        plug.getAsJsonObject("properties").addProperty("PowerSwitch", 1);
        Context app = RuntimeEnvironment.getApplication();
        // The click action comes from resources; the same string is used on the broadcast and on
        // the job's intent.
        String click = app.getString(R.string.ACTION_WIDGET_CLICK);
        // the widget hands the tapped scene to its job, which the system runs off the main thread
        new SceneWidgetProvider().onReceive(app, new Intent(app, SceneWidgetProvider.class)
                .setAction(click).putExtra("id", "scene-1").putExtra("location", 0));
        // The provider's onReceive is expected to enqueue a job; the wait below proves that it
        // did.
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        await(() -> !jobs.getAllPendingJobs().isEmpty());

        // Robolectric does not run queued jobs, so the job service is built here and its work is
        // run by hand.
        SceneJobScheduler job = Robolectric.buildService(SceneJobScheduler.class).create().get();
        // Run on its own thread, as the system would run it; blocking requests made there cannot
        // stall the main looper that await keeps pumping.
        Thread worker = new Thread(() -> job.onHandleWork(new Intent(click).putExtra("id", "scene-1")));
        worker.start();
        // While the worker runs, await keeps idling the main looper, so anything the job posts to
        // the main thread runs too.
        await(() -> !worker.isAlive());

        assertEquals(0, plug.getAsJsonObject("properties").get("PowerSwitch").getAsInt());
        JsonArray logs = cloud.state().getAsJsonArray("sceneLogs");
        // The newest entry in the scene log must be this scene, showing that the cloud fired it.
        assertEquals("scene-1", logs.get(logs.size() - 1).getAsJsonObject().get("sceneId").getAsString());
        // the widget shows the firing, then its result, then the scenes again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Advances the main looper's clock by five seconds so the widget's delayed steps run; the
        // pending-execution counter must then be back at 0.
        assertEquals(0, SceneWidgetProvider.prepareToExecute.get());
    }

    @Test
    public void aDevicePickedOnTheDeviceWidgetPageShowsOnTheWidgetWhoseSwitchSwitchesIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A widget placed by the shadow manager; its id is used later to reach its provider and
        // its drawn views.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widget = widgets.createWidget(DeviceWidgetProvider.class, R.layout.device_app_widget_layout);

        // Opens the page the way the "me" tab does, through its small-component entry and the
        // app's routing.
        MineHomePageFragment me = MinePageTest.meTab(RuntimeEnvironment.getApplication());
        me.mSmallComponent.performClick();
        AppWidgetActivity page = MinePageTest.routed(RuntimeEnvironment.getApplication(), AppWidgetActivity.class);
        await(() -> !page.isSceneLoading && !page.isDeviceLoading);
        // after loading no loading layer is left over the page: a finger's tap reaches "Add devices"
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(page.getSupportFragmentManager().findFragmentByTag(LinkLoadingStatusFragment.TAG));
        // A finger tap, unlike performClick, goes through hit testing, so it fails if any layer
        // still covers the button.
        Finger.tap(page.findViewById(R.id.tv_add_device));
        ShadowActivity.IntentForResult asked = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(DeviceWidgetActivity.class.getName(), asked.intent.getComponent().getClassName());

        // each row is named, the plug (no nick name) by its product's name
        DeviceWidgetActivity devices = Robolectric.buildActivity(DeviceWidgetActivity.class, asked.intent).setup().get();
        // Waits for all five rows of devices that can be picked.
        await(() -> devices.notAddedAdapter.getData().size() == 5);
        // A fixed 1080 by 1920 layout gives the list real children and positions; without it the
        // list shows no rows to tap.
        View root = devices.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // Index of the plug's row, or -1 if it is missing; rows are matched by iotId because their
        // order is not fixed.
        int plug = -1;
        for (int i = 0; i < devices.notAddedAdapter.getData().size(); i++) {
            if ("iot-plug-1".equals(devices.notAddedAdapter.getData().get(i).getIotId())) plug = i;
            // A new view for each row (no view to reuse), so its title comes from the adapter
            // itself.
            View row = devices.notAddedAdapter.getGroupView(i, false, null, devices.listView);
            assertTrue(((TextView) row.findViewById(R.id.tv_device_text)).getText().length() > 0);
        }
        View plugView = devices.notAddedAdapter.getGroupView(plug, false, null, devices.listView);
        assertEquals("Smart plug", ((TextView) plugView.findViewById(R.id.tv_device_text)).getText().toString());

        // the plug's switches are fetched when its row opens; its switch is picked by finger (no loading layer is
        // left over the list), then the light's row opens and its switches show unpicked (grey: no tint)
        AppWidgetDevice plugRow = devices.notAddedAdapter.getData().get(plug);
        // Child -1 means the device's own row; tapping it opens the row and asks for its switches.
        Finger.tap(row(devices, plug, -1));
        await(() -> plugRow.getSwitchList() != null && !plugRow.getSwitchList().isEmpty());
        // Tapping the first switch of the now open plug row picks it, which puts one entry in the
        // picked list.
        Finger.tap(row(devices, plug, 0));
        assertEquals(1, devices.addedAdapter.getData().size());
        int light = -1;
        for (int i = 0; i < devices.notAddedAdapter.getData().size(); i++) {
            if ("iot-light-1".equals(devices.notAddedAdapter.getData().get(i).getIotId())) light = i;
        }
        AppWidgetDevice lightRow = devices.notAddedAdapter.getData().get(light);
        // Opening a second row must not mark its switches as picked.
        Finger.tap(row(devices, light, -1));
        await(() -> lightRow.getSwitchList() != null && !lightRow.getSwitchList().isEmpty());
        // A picked switch's check icon is tinted; an unpicked one has no tint at all.
        assertNotNull(((ImageView) row(devices, plug, 0).findViewById(R.id.iv_device_switch_check)).getImageTintList());
        assertNull(((ImageView) row(devices, light, 0).findViewById(R.id.iv_device_switch_check)).getImageTintList());
        // Laid out again, because the picked list filled in after the last layout and has no
        // children until then.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        RecyclerView picked = devices.findViewById(R.id.recy_add_device);
        assertEquals("Smart plug", ((TextView) picked.getChildAt(0).findViewById(R.id.tv_device_add_text)).getText().toString());
        // Saving writes the picked device to the cloud's components and finishes the picker.
        devices.saveItem.getAction().invoke(null);
        await(devices::isFinishing);
        assertEquals("iot-plug-1", cloud.state().getAsJsonArray("components").get(0).getAsJsonObject().get("iotId").getAsString());

        // the saved device reaches the widget, which shows it (Robolectric applies a widget's views on the thread
        // that hands them over, the provider's debounce thread, where they do not apply: the provider draws again
        // here on the main thread, as the launcher applies them on its own)
        await(() -> !DeviceWidgetProvider.dataList.isEmpty());
        // The provider's static list now holds the saved plug; the widget is drawn from it.
        assertEquals("iot-plug-1", DeviceWidgetProvider.dataList.get(0).getIotId());
        ((DeviceWidgetProvider) widgets.getAppWidgetProviderFor(widget)).updateAppWidget(app);
        // The row's title and content view, read from the remote views Robolectric applied to the
        // placed widget.
        assertEquals("Smart plug", ((TextView) widgets.getViewFor(widget).findViewById(R.id.dn_1)).getText().toString());
        assertEquals(View.VISIBLE, widgets.getViewFor(widget).findViewById(R.id.content_view).getVisibility());

        // the widget's job refreshes the picked switches; a tap on the plug's switch goes to the job, which switches it on
        DeviceJobScheduler job = Robolectric.buildService(DeviceJobScheduler.class).create().get();
        // An intent with no action makes the job refresh the picked switches instead of handling a
        // tap.
        Thread refresh = new Thread(() -> job.onHandleWork(new Intent()));
        refresh.start();
        await(() -> !refresh.isAlive());
        // Waits until the refreshed data is back, with the plug's switch read from the cloud.
        await(() -> !DeviceWidgetProvider.dataList.isEmpty() && !DeviceWidgetProvider.dataList.get(0).getSwitchList().isEmpty());
        // The switch reads as off, which makes the tap below a real change.
        assertFalse(DeviceWidgetProvider.dataList.get(0).getSwitchList().get(0).isCheck());
        String click = app.getString(R.string.ACTION_WIDGET_CLICK);
        // The broadcast reaches the provider, which is expected to schedule a job for the tap and
        // not to switch the device itself.
        app.sendBroadcast(new Intent(app, DeviceWidgetProvider.class).setAction(click).putExtra("iotId", "iot-plug-1")
                .putExtra("identifier", "PowerSwitch").putExtra("value", true));
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        await(() -> !jobs.getAllPendingJobs().isEmpty());
        // The job is run by hand again, this time with the tap's extras, because Robolectric only
        // queues it.
        Thread tap = new Thread(() -> job.onHandleWork(new Intent(click)
                .putExtra("iotId", "iot-plug-1").putExtra("identifier", "PowerSwitch").putExtra("value", true)));
        tap.start();
        await(() -> !tap.isAlive());
        JsonObject plugInCloud = null;
        for (JsonElement device : cloud.state().getAsJsonArray("devices")) {
            if ("iot-plug-1".equals(device.getAsJsonObject().get("iotId").getAsString())) plugInCloud = device.getAsJsonObject();
        }
        // The cloud's plug is now on, showing that the tap went through the job to the cloud.
        assertEquals(1, plugInCloud.getAsJsonObject("properties").get("PowerSwitch").getAsInt());
    }

    /** The second device opened on the widget shows its two switches; the first device's icon keeps its own picture. */
    @Test
    public void anOpenedDevicesSwitchesLeaveTheOtherDevicesIconAlone() {
        Context app = RuntimeEnvironment.getApplication();
        List<String> firstIcon = new ArrayList<>();
        // The id of the first icon view, looked up by name; getIdentifier returns 0 when no such
        // id exists.
        int iconOne = app.getResources().getIdentifier("icon_1", "id", app.getPackageName());
        // loadImage is overridden so that no image is fetched; it only records which URLs go to
        // the first icon.
        DeviceWidgetProvider provider = new DeviceWidgetProvider() {
            @Override
            public void loadImage(Context context, RemoteViews rv, int id, String url, int viewId, RequestOptions options) {
                if (viewId == iconOne) firstIcon.add(url);
            }
        };
        // Set here, because this provider is created directly by the test.
        provider.resourceUtils = new ResourceUtils(app);
        // The list is static and may still hold data from other tests, so it is emptied before the
        // two devices are added.
        DeviceWidgetProvider.dataList.clear();
        DeviceWidgetProvider.dataList.add(device("iot-plug-1", "plug.png", "PowerSwitch"));
        DeviceWidgetProvider.dataList.add(device("iot-light-1", "light.png", "PowerSwitch", "PowerSwitch_1"));
        // Marks the light as the open device, so its two switches are drawn while the plug keeps
        // only its icon.
        DeviceWidgetProvider.expandItemIotId = "iot-light-1";
        try {
            provider.onDraw(app, new RemoteViews(app.getPackageName(), R.layout.device_app_widget_layout), AppWidgetManager.getInstance(app), 1);
        } finally {
            DeviceWidgetProvider.dataList.clear();
            DeviceWidgetProvider.expandItemIotId = null;
        }
        // Exactly one URL went to the first icon, the plug's picture; the light's picture did not
        // take its place.
        assertEquals(Collections.singletonList("plug.png"), firstIcon);
    }

    /**
     * Builds a device with the given switches, each using its identifier as its name; status is
     * set to 1 for each device built here.
     */
    private static AppWidgetDevice device(String iotId, String image, String... switches) {
        AppWidgetDevice device = new AppWidgetDevice();
        device.setIotId(iotId);
        device.setProductImage(image);
        device.setStatus(1);
        for (String identifier : switches) {
            PropertyBean bean = new PropertyBean();
            bean.setPropertyIdentifier(identifier);
            bean.setPropertyName(identifier);
            device.getSwitchList().add(bean);
        }
        return device;
    }

    /** The picker's row on the screen: a device's row (child -1) or one of its switches. */
    private static View row(DeviceWidgetActivity devices, int group, int child) throws InterruptedException {
        // Runs pending work first, so a row that has just opened or closed is already in the list.
        shadowOf(Looper.getMainLooper()).idle();
        View root = devices.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // Turns (group, child) into the list's flat position. Example: with group 0 open and
        // holding two switches, group 1's row is at flat position 3; with the first visible
        // position at 0, that is getChildAt(3).
        long packed = child < 0 ? ExpandableListView.getPackedPositionForGroup(group) : ExpandableListView.getPackedPositionForChild(group, child);
        // Subtracting the first visible position gives the index among the views on screen; a row
        // scrolled out of view gives null.
        return devices.listView.getChildAt(devices.listView.getFlatListPosition(packed) - devices.listView.getFirstVisiblePosition());
    }

    @Test
    public void theWidgetRowsPageAddsASceneShowsItAndTheSceneWidgetIsPlacedWithIt() throws Exception {
        // A second scene with no actions; the picker then offers this one and the seeded one.
        JsonObject movie = new JsonObject();
        movie.addProperty("sceneId", "scene-movie");
        movie.addProperty("name", "Movie night");
        movie.addProperty("enable", true);
        movie.addProperty("valid", true);
        movie.addProperty("icon", "");
        movie.addProperty("iconColor", "#8E24AA");
        movie.addProperty("catalogId", "0");
        movie.add("actions", new JsonArray());
        cloud.state().getAsJsonArray("scenes").add(movie);
        Context app = RuntimeEnvironment.getApplication();
        // the scene widget placed on the home screen: the launcher inflates its layout as remote views
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The scene widget is placed before the scene is saved, so the save has a widget to reach.
        int widget = widgets.createWidget(SceneWidgetProvider.class, R.layout.scene_app_widget_layout);

        MineHomePageFragment me = MinePageTest.meTab(RuntimeEnvironment.getApplication());
        me.mSmallComponent.performClick();
        AppWidgetActivity page = MinePageTest.routed(RuntimeEnvironment.getApplication(), AppWidgetActivity.class);
        await(() -> !page.isSceneLoading && !page.isDeviceLoading);
        TextView addScene = page.findViewById(R.id.tv_add_scene);
        assertTrue(addScene.getText().length() > 0);
        addScene.performClick();
        ShadowActivity.IntentForResult asked = shadowOf(page).getNextStartedActivityForResult();
        SceneWidgetActivity scenes = Robolectric.buildActivity(SceneWidgetActivity.class, asked.intent).setup().get();
        assertEquals(scenes.getString(R.string.appExtension_scene_app_name), scenes.navigationBar.getTitleView().getText().toString());
        // Two scenes can be picked: the seeded one and the movie scene.
        await(() -> scenes.notAddedAdapter.getData().size() == 2);
        // The order is not fixed, so the movie scene's index is chosen by its name.
        int pick = "Movie night".equals(scenes.notAddedAdapter.getData().get(0).name) ? 0 : 1;
        scenes.onAddSceneListener.addScene(pick);
        scenes.saveItem.getAction().invoke(null);
        await(scenes::isFinishing);
        shadowOf(page).receiveResult(asked.intent, shadowOf(scenes).getResultCode(), shadowOf(scenes).getResultIntent());
        await(() -> !page.sceneAdapter.getData().isEmpty() && !page.isSceneLoading);

        // the page shows the saved scene in its card, a row of the grid in the card's height
        View root = page.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        assertEquals(View.VISIBLE, page.gridScene.getVisibility());
        assertEquals("Movie night", ((TextView) page.gridScene.getChildAt(0).findViewById(R.id.tv_scene_small_component)).getText().toString());
        // The first grid cell must end inside the card, which proves that the card is tall enough
        // to show the row.
        assertTrue(page.gridScene.getChildAt(0).getBottom() <= page.cardIntelligence.getHeight());

        // the widget shows the saved scene (drawn on the main thread, as the launcher applies remote views)
        await(() -> !SceneWidgetProvider.dataList.isEmpty() && "Movie night".equals(SceneWidgetProvider.dataList.get(0).name));
        ((SceneWidgetProvider) widgets.getAppWidgetProviderFor(widget)).updateAppWidget(app);
        assertEquals("Movie night", ((TextView) widgets.getViewFor(widget).findViewById(R.id.tv_scene_1)).getText().toString());
        assertEquals(View.VISIBLE, widgets.getViewFor(widget).findViewById(R.id.scene_widget_item_1).getVisibility());
    }

    /** A request that failed while the cloud was away and succeeds when retried leaves no queue behind in its helper. */
    @Test
    public void aRetriedRequestThatSucceedsLeavesNoQueueBehind() throws Exception {
        // nothing listens on port 1, so the first send fails
        System.setProperty("iot.api.base", "http://127.0.0.1:1");
        // A new helper with no queued requests.
        RequestHelper helper = new RequestHelper();
        AtomicReference<RequestHelper.Status> last = new AtomicReference<>();
        // Keeps the status of the most recent report, so the test can wait for a failure and then
        // for a success.
        helper.addListener(report -> last.set(report.status));
        IoTRequest request = new IoTRequestBuilder().setPath("/living/appwidget/list").setApiVersion("1.0.0").setAuthType("iotAuth").build();
        // The callback does nothing; the outcome is followed through the listener instead.
        helper.runIfNotRunning(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
            }
        });
        // The first send must fail before a retry makes sense.
        await(() -> last.get() == RequestHelper.Status.FAILED);
        // A cloud is started here so the retry has something to answer it.
        CloudStandIn.start();
        // The helper must report that it retried its failed requests.
        assertTrue(helper.retryAllFailed());
        await(() -> last.get() == RequestHelper.Status.SUCCESS);
        // Once the retried request succeeds, no queue is left in the helper's map.
        assertEquals(0, helper.mRequestQueues.size());
    }
}
