/*
 * Each test starts CloudStandIn from the seed file and opens the welcome page. It then drives
 * LoginUtils.StartLogin or the sign-in pages and reads the next started activity through
 * nextStarted. A signed-out caller is expected to be sent to LoginActivity. A caller signing in
 * without having agreed is expected to get LoginUtils.AGREEMENT_ACTIVITY and to be finishing.
 */
package com.aliyun.iot.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.sdk.android.openaccount.ui.ui.LoginActivity;
import com.aliyun.iot.ilop.WelcomePage;
import com.aliyun.iot.ilop.startpage.list.main.countryselect.CountryListActivity;
import com.aliyun.iot.ilop.startpage.list.main.loginwelcome.LoginWelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.lang.ref.WeakReference;

import cloudstandin.CloudStandIn;

/** The way in for a signed-out user: the sign-in page; after signing in, the privacy agreement comes before the home. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LoginUtilsTest {
    private CloudStandIn cloud;
    /**
     * Opened in setUp for every test; only the second test goes on from it.
     */
    private LoginWelcomeActivity welcome;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(CloudStandIn.SEED_FILE)),
                java.nio.charset.StandardCharsets.UTF_8), 0);
        // a new user agrees on the welcome page
        welcome = WelcomePage.open();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void aSignedOutUserGetsTheSignInPage() {
        // A bare activity asks, passed as a WeakReference; the second argument is left null.
        Activity asking = Robolectric.buildActivity(Activity.class).setup().get();
        LoginUtils.StartLogin(new WeakReference<>(asking), null, RuntimeEnvironment.getApplication());
        Intent next = nextStarted(asking);
        assertNotNull(next);
        // Only the started component's class name is checked, not the intent's action or extras.
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aSignedInUserWhoHasNotAgreedGetsTheAgreementAndTheAskingPageCloses() throws Exception {
        // the country list opens the sign-in page, whose sign-in goes on from it
        CountryListActivity asking = WelcomePage.chooseCountry(welcome, com.aliyun.iot.ilop.startpage.R.id.btn_login_start, "86");
        // The sign-in answers asynchronously, so the agreement start is polled for rather than
        // read once.
        WelcomePage.signIn(asking, "13800000000", "demo1234");
        Intent next = null;
        // The loop stops when an intent arrives or after 15 seconds; the update clause sleeps 10
        // ms between polls.
        for (long end = System.currentTimeMillis() + 15000; next == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
            next = nextStarted(asking);
        }
        assertNotNull(next);
        assertEquals(LoginUtils.AGREEMENT_ACTIVITY, next.getComponent().getClassName());
        // isFinishing is true only once the asking page has called finish.
        assertTrue(asking.isFinishing());
    }

    /**
     * The main looper is idled first so posted starts have run. The activity's own queue is read
     * before the application's, since a start may go through either context. Each call consumes
     * the intent it returns.
     */
    private static Intent nextStarted(Activity asking) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(asking).getNextStartedActivity();
        return next != null ? next : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
