/*
 * Shows a cancelable loading fragment through LoadingCompact on a bare FragmentActivity, lets its
 * transaction commit, then presses Back and counts how often the cancel callback runs.
 */
package com.aliyun.iot.link.ui.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.aliyun.iot.link.ui.component.statusview.LinkLoadingStatusFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class LoadingCompactTest {

    /** A cancelable loading that the user takes away with Back is reported once as cancelled. */
    @Test
    public void backOnACancelableLoadingReportsTheCancel() {
        // setup() takes the activity through create, start and resume, so its fragment manager can
        // commit the loading fragment.
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AtomicInteger canceled = new AtomicInteger();
        LoadingCompact.showLoading(page, 0, android.R.id.content, true, false, canceled::incrementAndGet);
        // The fragment commit is posted to the main looper, so findFragmentByTag would still
        // return null without this idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(page.getSupportFragmentManager().findFragmentByTag(LinkLoadingStatusFragment.TAG));

        page.onBackPressed();
        // Anything the Back handling posted runs here before counting, so a second report would
        // make the count 2 and fail.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, canceled.get());
    }
}
