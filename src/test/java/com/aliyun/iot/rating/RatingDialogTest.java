/*
 * Either registers an activity that resolves a market details intent for the app's package or
 * leaves none. It then asks RatingDialog.shouldPopup, idles the main looper and inspects the
 * latest dialog Robolectric saw. With a marketplace, tapping the rating button closes the prompt
 * and starts a VIEW intent for that URI. In both cases a second shouldPopup returns false.
 */
package com.aliyun.iot.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.aliyun.iot.ilop.component.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The rating prompt after a device is added: shown once, and only where a marketplace can take the user to the app's page. */
@RunWith(RobolectricTestRunner.class)
public class RatingDialogTest {

    @Test
    public void thePromptShowsOnceAndRatingHandsOverToTheMarketplace() {
        Application application = RuntimeEnvironment.getApplication();
        Intent storePage = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + application.getPackageName()));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.example.store";
        store.activityInfo.name = "com.example.store.DetailsActivity";
        // Without this registration nothing resolves the intent, which is exactly the second
        // test's setup.
        shadowOf(application.getPackageManager()).addResolveInfoForIntent(storePage, store);
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();

        assertTrue(RatingDialog.shouldPopup(page));
        // The dialog is checked only after the main looper has run what shouldPopup posted.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof RatingDialog);
        assertTrue(prompt.isShowing());

        prompt.findViewById(R.id.button_rating).performClick();
        assertFalse(prompt.isShowing());
        // The store page is read from the application's started-activity queue, not the
        // activity's.
        Intent started = shadowOf(application).getNextStartedActivity();
        assertEquals(storePage.getData(), started.getData());
        assertEquals(Intent.ACTION_VIEW, started.getAction());

        // Rating once is enough for shouldPopup to refuse on the next call.
        assertFalse(RatingDialog.shouldPopup(page));
    }

    @Test
    public void withoutAMarketplaceNothingShowsAndThePromptCountsAsShown() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(RatingDialog.shouldPopup(page));
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric resets dialog tracking between tests, so null means no dialog was shown in
        // this test.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(RatingDialog.shouldPopup(page));
    }
}
