/*
 * These tests run OTAListActivityHandler against a CloudStandIn built from the seed file and watch
 * what it shows through a recording IOTAListActivity. Each page callback appends a word to shown
 * in call order, and showList also keeps the devices it was given. waitFor runs the main looper
 * until a given word appears, so each test waits for the page state it expects, whether the list
 * or the error.
 */
package com.aliyun.iot.ilop.page.ota.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.aliyun.iot.bean.OTADeviceSimpleInfo;
import com.aliyun.iot.ilop.page.ota.interfaces.IOTAListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import cloudstandin.CloudStandIn;

/** The update list: the handler loads, through the list business, the devices the cloud offers a new firmware. */
@RunWith(RobolectricTestRunner.class)
public class OTAListActivityHandlerTest {
    private CloudStandIn cloud;
    /**
     * One entry per page callback in call order, for example "loading" then "list"; waitFor only
     * checks that the word is present, not its position.
     */
    private final List<String> shown = new ArrayList<>();
    /**
     * showList adds to this list rather than replacing its contents, so two showList calls would
     * count both lists.
     */
    private final List<OTADeviceSimpleInfo> listed = new ArrayList<>();

    /**
     * Records calls only; setTitle and setOtaOfflineList do nothing, so offline devices never
     * reach listed.
     */
    private final IOTAListActivity page = new IOTAListActivity() {
        @Override
        public void setTitle() {
        }

        @Override
        public void showLoading(boolean progress) {
            shown.add("loading");
        }

        @Override
        public void showLoaded() {
            shown.add("loaded");
        }

        @Override
        public void showLoadError() {
            shown.add("error");
        }

        @Override
        public void showEmptyList() {
            shown.add("empty");
        }

        @Override
        public void showList(List<OTADeviceSimpleInfo> list) {
            listed.addAll(list);
            shown.add("list");
        }

        @Override
        public void setOtaOfflineList(List<OTADeviceSimpleInfo> offlineList) {
        }
    };

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start(new String(Files.readAllBytes(Paths.get(CloudStandIn.SEED_FILE)), StandardCharsets.UTF_8), 0);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void theDevicesWithANewFirmwareAreListed() {
        // With the seed data, exactly one device comes back, iot-light-1.
        new OTAListActivityHandler(page).requestOTAList(true);
        waitFor("list");
        assertEquals(1, listed.size());
        assertEquals("iot-light-1", listed.get(0).iotId);
    }

    @Test
    public void aCloudThatCannotBeReachedShowsTheError() {
        // The cloud stops before the handler is built, so the request can only fail, and the page
        // must show "error" with nothing listed.
        cloud.stop();
        new OTAListActivityHandler(page).requestOTAList(false);
        waitFor("error");
        assertTrue(listed.isEmpty());
    }

    private void waitFor(String what) {
        long end = System.currentTimeMillis() + 20000;
        while (!shown.contains(what)) {
            // The failure message includes everything shown so far, so a timeout shows which state
            // the page reached instead.
            assertTrue("timed out, shown: " + shown, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
