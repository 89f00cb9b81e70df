package com.aliyun.iot.aep.page.debug.mesh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.aliyun.iot.aep.page.debug.R;
import com.aliyun.iot.aep.page.debug.DebugMenu;
import com.aliyun.iot.meshscene.bean.SightBean;
import com.aliyun.iot.ilop.EarlierRun;
import com.aliyun.iot.utils.UserHomeCachHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.function.BooleanSupplier;

import cloudstandin.CloudStandIn;

/**
 * The mesh scene API test page: a scene created by the name typed, listed, and its detail
 * queried by its place in the list, through the mesh scene SDK against the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MeshScenesAPITestActivityTest {

    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start();
        // a new process (the test's start makes it fresh once), with the home the account chose on the home tab
        EarlierRun.newProcess();
        UserHomeCachHelper.setUserSelectHomeId("home-1");
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void aSceneCreatedByItsNameIsListedAndItsDetailQueried() throws Exception {
        MeshScenesAPITestActivity page = Robolectric.buildActivity(MeshScenesAPITestActivity.class, DebugMenu.openTool(20, true)).setup().get();
        SightBean created = createAndQuery(page, "Movie night");
        assertEquals(created.getSightId(), page.sightDetailBean.getSightId());
    }

    @Test
    public void aSceneNamedInWordsIsRenamed() throws Exception {
        MeshScenesAPITestActivity page = Robolectric.buildActivity(MeshScenesAPITestActivity.class, DebugMenu.openTool(20, true)).setup().get();
        createAndQuery(page, "Movie night");

        page.findViewById(R.id.sceneNameUpdateBtn).performClick();
        waitFor(() -> {
            page.findViewById(R.id.sightDetailQueryBtn).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            return "1".equals(page.sightDetailBean.getName());
        });
    }

    @Test
    public void queriesPressedBeforeASceneIsLoadedSendNothing() throws Exception {
        MeshScenesAPITestActivity page = Robolectric.buildActivity(MeshScenesAPITestActivity.class, DebugMenu.openTool(20, true)).setup().get();
        page.findViewById(R.id.categoryGroupGetBtn).performClick();
        page.findViewById(R.id.categoryRoomGetBtn).performClick();
        page.findViewById(R.id.sdkSaveBtn).performClick();
        assertEquals(null, page.sightGroupBeans);
    }

    /** Creates the scene by the name typed, lists the scenes and queries its detail by its place in the list. */
    private static SightBean createAndQuery(MeshScenesAPITestActivity page, String name) {
        page.sceneNameEd.setText(name);
        page.findViewById(R.id.createScenesBtn).performClick();
        waitFor(() -> {
            page.findViewById(R.id.sigthListQuery).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            return page.sightBeanList != null && positionOf(page, name) >= 0;
        });
        int position = positionOf(page, name);

        page.sightIdET.setText(String.valueOf(position));
        page.findViewById(R.id.sightDetailQueryBtn).performClick();
        waitFor(() -> page.sightDetailBean != null);
        return page.sightBeanList.get(position);
    }

    private static int positionOf(MeshScenesAPITestActivity page, String name) {
        for (int i = 0; i < page.sightBeanList.size(); i++) {
            if (name.equals(page.sightBeanList.get(i).getName())) {
                return i;
            }
        }
        return -1;
    }

    /** Runs the main looper (the cloud's answers are posted there) until the condition holds. */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
