/*
 * Seeds the cloud with a forced upgrade to a newer version and runs UpgradeCheckerImpl against a
 * fresh activity. It then runs the main looper until a LinkAlertDialog appears. The test checks
 * the dialog's message and its exit button, and that pressing exit finishes the activity. Each
 * test starts its own cloud and stops it afterwards, so the appUpgrade edits made in setUp hold
 * only for that test.
 */
package com.aliyun.alink.plugin.compile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.link.ui.component.LinkAlertDialog;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import cloudstandin.CloudStandIn;

/** The upgrade checker the app installs asks the cloud about the app's version; a forced upgrade's dialog only lets the user update or leave. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AApplication.class)
public class UpgradeCheckerImplTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        // Reads the seed file as UTF-8 and starts the cloud with it, before the upgrade entry is
        // rewritten.
        cloud = CloudStandIn.start(new String(Files.readAllBytes(Paths.get(CloudStandIn.SEED_FILE)), StandardCharsets.UTF_8), 0);
        // The appUpgrade entry is changed before any request is made, so the checker's question
        // already meets version 9.9.9 with FORCE_UPGRADE. The test expects that type to give the
        // dialog whose only choices are update and exit.
        JsonObject upgrade = cloud.state().getAsJsonObject("appUpgrade");
        upgrade.addProperty("version", "9.9.9");
        upgrade.addProperty("upgradeType", "FORCE_UPGRADE");
        upgrade.addProperty("remindTitle", "New version");
        upgrade.addProperty("remindBody", "This version is no longer supported");
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void aForcedUpgradeShowsItsDialogAndLeavingClosesThePage() {
        AppCompatActivity home = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The checker gets the activity only through a WeakReference, and its answer arrives later
        // on the main looper, hence the wait that follows.
        new UpgradeCheckerImpl().requestForceUpgradeInfo(new WeakReference<>(home));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof LinkAlertDialog);

        LinkAlertDialog dialog = (LinkAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("This version is no longer supported", dialog.getMessageView().getText().toString());
        // The negative button is the exit action; its label comes from the component module's R
        // class, not this module's.
        assertEquals(home.getString(com.aliyun.iot.ilop.component.R.string.component_exit_app), dialog.getNegativeButton().getText().toString());
        dialog.getNegativeButton().performClick();
        assertTrue(home.isFinishing());
    }

    /** Runs the main looper (the cloud's answers are posted there) until the condition holds. */
    private static void waitFor(BooleanSupplier condition) {
        // Sets a 20 second deadline. Each round advances the looper's clock by 100 ms and sleeps
        // 20 ms of real time, so work running on other threads can post its result before the
        // condition is checked again.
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
