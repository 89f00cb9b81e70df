/*
 * Starts the group rhythm run for group-1 and stops it at once, then waits up to five seconds for
 * the page's rhythm thread and asserts that it has ended.
 */
package com.aliyun.iot.aep.page.debug.rhythm;

import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.aliyun.iot.aep.page.debug.DebugMenu;
import com.aliyun.iot.aep.page.debug.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import cloudstandin.CloudStandIn;

/**
 * The group rhythm stress page: stop ends the run of group service calls.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GroupRhythmActivityTest {

    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        // Started before each test and stopped after it, so the group service calls made during
        // the run have an endpoint.
        cloud = CloudStandIn.start();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void stopEndsTheRun() throws Exception {
        GroupRhythmActivity page = Robolectric.buildActivity(GroupRhythmActivity.class, DebugMenu.openTool(15, false)).setup().get();
        ((TextView) page.findViewById(R.id.grouprhythm_groupid)).setText("group-1");
        // The click handlers take a View, and they are called directly here, so null is passed.
        page.onStartClick(null);
        page.onStopClick(null);
        // join waits at most 5000 ms; a thread still running after that keeps isAlive true and
        // fails the assertion.
        page.mRhythmThread.join(5000);
        assertFalse(page.mRhythmThread.isAlive());
    }
}
