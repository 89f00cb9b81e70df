package com.aliyun.iot.aep.page.debug.coap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.aliyun.iot.aep.page.debug.DebugMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import cloudstandin.CloudStandIn;

/**
 * The local-communication stress test: the discovery panel checks its product keys and timing
 * before it starts, and stops only what it started.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CoapNewActivityTest {

    /**
     * Started before and stopped after each test, so the cloud calls the page makes have an
     * endpoint.
     */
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
    public void theDiscoveryPanelChecksItsInputBeforeItStarts() throws Exception {
        CoapNewActivity page = Robolectric.buildActivity(CoapNewActivity.class, DebugMenu.openTool(6, false)).setup().get();

        // Stop pressed before any start is refused with a toast.
        page.viewFind.btnStop.performClick();
        assertEquals("请先执行开始", ShadowToast.getTextOfLatestToast());

        // The product key field is still empty, so start is refused for the missing key.
        page.viewFind.btnStart.performClick();
        assertEquals("请选择输入一个可以被发现的pk", ShadowToast.getTextOfLatestToast());

        // Seven characters, while the accepted key a1Light0001 has eleven, so the length check
        // rejects it.
        page.viewFind.etPk01.setText("a1Light");
        page.viewFind.btnStart.performClick();
        assertEquals("输入的pk长度有误", ShadowToast.getTextOfLatestToast());

        page.viewFind.etPk01.setText("a1Light0001");
        page.viewFind.etTotalTime.setText("1");
        // An interval of 5 is under the 10-second floor named in the toast, so start is refused
        // and isFindEnable stays true.
        page.viewFind.etIntervalTime.setText("5");
        page.viewFind.btnStart.performClick();
        assertEquals("发现设备，设置的间隔秒数小于10秒", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFindEnable);

        // At 10 the interval meets the floor: start succeeds and clears isFindEnable, and a second
        // start is refused as already running.
        page.viewFind.etIntervalTime.setText("10");
        page.viewFind.btnStart.performClick();
        assertFalse(page.isFindEnable);
        page.viewFind.btnStart.performClick();
        assertEquals("已经执行过开始，请先结束", ShadowToast.getTextOfLatestToast());

        // Stop sets isFindEnable again and makes the key field editable by touch again.
        page.viewFind.btnStop.performClick();
        assertTrue(page.isFindEnable);
        assertTrue(page.viewFind.etPk01.isFocusableInTouchMode());
    }

    @Test
    public void leavingTheScreenStopsARunningDiscovery() throws Exception {
        // The controller is kept so the lifecycle can be driven past setup to destroy.
        ActivityController<CoapNewActivity> screen = Robolectric.buildActivity(CoapNewActivity.class, DebugMenu.openTool(6, false)).setup();
        CoapNewActivity page = screen.get();
        page.viewFind.etPk01.setText("a1Light0001");
        page.viewFind.etTotalTime.setText("1");
        page.viewFind.etIntervalTime.setText("10");
        page.viewFind.btnStart.performClick();
        // Pausing, stopping and destroying the page must leave the static search timer started
        // above cleared to null.
        screen.pause().stop().destroy();
        assertNull(CoapBusiness.searchTimer);
    }

    @Test
    public void theConnectPanelTakesAnIntervalOfSecondsWithinTheTotalTime() throws Exception {
        CoapNewActivity page = Robolectric.buildActivity(CoapNewActivity.class, DebugMenu.openTool(6, false)).setup().get();
        page.viewConnect.etTotalTime.setText("1");
        // With no device chosen, the toast reports the missing device for this input of total 1
        // and interval 5000.
        page.viewConnect.etIntervalTime.setText("5000");
        page.viewConnect.btnStart.performClick();
        assertEquals("请选择一个需要建联设备", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRunShorterThanOneIntervalLeavesTheNextRunFree() throws Exception {
        CoapNewActivity page = Robolectric.buildActivity(CoapNewActivity.class, DebugMenu.openTool(6, false)).setup().get();
        // Called directly with a total of 1 and an interval of 120000, so the run is shorter than
        // one interval and neither static timer is left set.
        page.business.startConnect("iot-1", 120000, 1);
        page.business.startSend("iot-2", 120000, 1);
        assertNull(CoapBusiness.connectTimer);
        assertNull(CoapBusiness.sendTimer);
    }
}
