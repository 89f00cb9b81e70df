package com.aliyun.iot.aep.page.debug.provision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.page.debug.R;
import com.aliyun.iot.aep.page.debug.DebugMenu;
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
 * The batch-provisioning test pages of the debug menu: the home's products that can form a
 * control group, from the cloud; a product opens the success page with the home's devices of it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ProvisionTestPagesTest {

    /**
     * Started before and stopped after each test, so both pages' cloud requests are answered.
     */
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
    public void aProductOfTheHomeOpensTheSuccessPageWithItsDevices() throws Exception {
        ProductListAct products = Robolectric.buildActivity(ProductListAct.class, DebugMenu.openTool(21, true)).setup().get();
        // The adapter count reaching five is taken as the sign that the product load for home-1
        // has finished.
        waitFor(() -> products.productAdapter.getItemCount() == 5);
        RecyclerView list = products.recyclerView;
        // A RecyclerView binds no rows until it is measured and laid out; without this,
        // findViewHolderForAdapterPosition returns null.
        layout(list);
        assertEquals("Ceiling light", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.name)).getText().toString());
        // Position 4 is the last of the five rows, and its divider is expected to be hidden.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.divider).getVisibility());

        // Clicking the first row starts the success page with that product's key in the pk extra.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf(products).getNextStartedActivity();
        assertEquals(DeviceSuccessActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("a1Light0001", opened.getStringExtra("pk"));

        DeviceSuccessActivity success = Robolectric.buildActivity(DeviceSuccessActivity.class, opened).setup().get();
        // The expected text is formatted from the same string resource with a count of 1, so the
        // check follows the resource's wording.
        String oneAdded = success.getString(R.string.devices_added_num, 1);
        waitFor(() -> oneAdded.equals(success.mDeviceNumText.getText().toString()));
        assertEquals("iot-light-1", success.mIotIdList.get(0));
    }

    /**
     * Gives the view an exact 1080 by 1920 size and places it at the origin, so it can lay out its
     * rows.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** Runs the main looper (the cloud's answers are posted there) until the condition holds. */
    private static void waitFor(BooleanSupplier condition) {
        // The deadline is 20 000 ms from now; once it passes with the condition still false, the
        // assertion fails with "timed out".
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round advances the looper by 100 ms of simulated time, then sleeps 20 ms of
            // real time so work on other threads can post its answer.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of being ignored.
                throw new AssertionError(e);
            }
        }
    }
}
