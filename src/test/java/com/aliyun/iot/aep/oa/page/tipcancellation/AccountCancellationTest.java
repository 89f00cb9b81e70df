/*
 * Cancels the seeded account 13800000000 through the cancellation pages, against a CloudStandIn
 * server started fresh for each test from the seed file, after signing the user in through the
 * sign-in pages. Each test types a password and confirms the dialog with confirmWith, then reads
 * the server's accounts list through accountExists to see whether the account is gone. Since every
 * test gets a new server, an account removed in one test is back for the next.
 */
package com.aliyun.iot.aep.oa.page.tipcancellation;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.ilop.EarlierRun;
import com.aliyun.iot.ilop.WelcomePage;
import com.aliyun.iot.ilop.page.mine.home.MinePageTest;
import com.aliyun.iot.ilop.page.mine.setting.MineAccountActivity;
import com.aliyun.iot.ilop.startpage.list.main.loginwelcome.LoginWelcomeActivity;
import com.aliyun.iot.aep.sdk.login.oa.ui.R;
import com.aliyun.iot.link.ui.component.LinkAlertDialog;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import cloudstandin.CloudStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cancelling an account from the cancellation page, against the account stand-in. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AccountCancellationTest {

    /**
     * One instance per test rather than one for the class, so each test starts from the seed
     * file's accounts.
     */
    private CloudStandIn cloud;

    @Before
    public void startCloud() throws Exception {
        // Reads the seed file as UTF-8 text. The server must be up before the sign-in below,
        // because that sign-in goes through the pages against it.
        cloud = CloudStandIn.start(new String(Files.readAllBytes(Paths.get(CloudStandIn.SEED_FILE)), StandardCharsets.UTF_8), 0);
        // a new user signs in: the welcome page's agreement, the sign-in page, the agreement page
        EarlierRun.signInOnThePages(RuntimeEnvironment.getApplication(), "13800000000", "demo1234");
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    /**
     * Same polling as elsewhere: the main looper is idled on each pass, with a 15000 ms limit and
     * a 10 ms sleep.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private boolean accountExists(String loginId) {
        // Looks the account up by loginId in the server's current state, so the result reflects a
        // removal as soon as the server makes it.
        for (JsonElement account : cloud.state().getAsJsonArray("accounts")) {
            if (loginId.equals(account.getAsJsonObject().get("loginId").getAsString())) return true;
        }
        return false;
    }

    private void confirmWith(OACancellationActivity page, String password) {
        page.mPassword.getEditText().setText(password);
        // The click must show a LinkAlertDialog at once, because the next statement casts the
        // latest dialog and presses its positive button without waiting.
        page.findViewById(R.id.next).performClick();
        ((LinkAlertDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
    }

    /** A wrong password keeps the account; the right one, confirmed, removes it and the page reports done. */
    @Test
    public void theAccountGoesOnlyWithItsPassword() throws Exception {
        // as the tip page opens it for a mainland China account
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OACancellationActivity.class)
                .putExtra(OATipCancellationActivity.TIP_CANCELLATE_COUNTRYCODE, 0)
                .putExtra(OATipCancellationActivity.ACCOUNT_CANCELLATE, "13800000000")
                .putExtra(OATipCancellationActivity.ACCOUNTCODE_CANCELLATE, "86");
        OACancellationActivity page = Robolectric.buildActivity(OACancellationActivity.class, intent).setup().get();

        confirmWith(page, "wrong-password");
        // With a wrong password there is no change to wait for, so a fixed 500 ms pause and one
        // idle give any removal time to happen before the account is checked.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(accountExists("13800000000"));

        confirmWith(page, "demo1234");
        // Waits for the account to be removed on the server, then for the page to finish. 200 is
        // the result code the page is expected to set as it finishes.
        await(() -> !accountExists("13800000000"));
        await(page::isFinishing);
        assertEquals(200, shadowOf(page).getResultCode());
    }

    /** Cancelling from the account page of the "me" tab: once the account is gone it is signed out, on the welcome page. */
    @Test
    public void aCancelledAccountEndsOnTheWelcomePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Walks the route a user takes: the nickname on the me tab opens the account page, whose
        // cancellation entry opens the tip page.
        MinePageTest.meTab(app).mNickNameTv.performClick();
        MineAccountActivity account = MinePageTest.routed(app, MineAccountActivity.class);
        account.mCancellation.performClick();
        OATipCancellationActivity tip = WelcomePage.next(account, OATipCancellationActivity.class);
        // ll_country2 is clicked before tv_deregister, which opens the cancellation page that is
        // confirmed below.
        tip.findViewById(R.id.ll_country2).performClick();
        tip.findViewById(R.id.tv_deregister).performClick();

        confirmWith(WelcomePage.next(tip, OACancellationActivity.class), "demo1234");
        // After confirming, the tip page is expected to lead on to the login welcome page. By then
        // the user is signed out, the account is gone from the server, and the tip page has
        // finished.
        WelcomePage.next(tip, LoginWelcomeActivity.class);
        assertFalse(LoginBusiness.isLogin());
        assertFalse(accountExists("13800000000"));
        assertTrue(tip.isFinishing());
    }
}
