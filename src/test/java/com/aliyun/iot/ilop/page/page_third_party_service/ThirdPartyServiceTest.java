/*
 * These tests sign a fixed account in through the pages before each test, then drive the
 * third-party authorisation pages against a CloudStandIn. In one test, AuthActivity, asked by a
 * calling service, returns an authorisation code once the user confirms. In the other, a link URL
 * carrying a service code goes through AuthActivity to TmallGenieActivity, which links the
 * account, lists its devices, and unlinks on request. The tests check the page views and the
 * cloud's thirdPartyLinks state. await runs the main looper until a condition holds, and texts
 * gathers the visible text of a view tree for assertions.
 */
package com.aliyun.iot.ilop.page.page_third_party_service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aliyun.iot.ilop.EarlierRun;
import com.aliyun.iot.ilop.page.page_third_party_service.activity.AuthActivity;
import com.aliyun.iot.ilop.page.page_third_party_service.activity.TmallGenieActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cloudstandin.CloudStandIn;

/** The voice-assistant service authorisation: an authorisation code for the calling service, and linking, listing and unlinking. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyServiceTest {

    private CloudStandIn cloud;

    @Before
    public void signIn() throws Exception {
        // Started with no arguments here, unlike the tests that pass the seed file.
        cloud = CloudStandIn.start();
        // The pages act for a signed-in user, so every test starts with this account signed in.
        EarlierRun.signInOnThePages(RuntimeEnvironment.getApplication(), "13800000000", "demo1234");
    }

    @After
    public void stop() {
        cloud.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // A 15-second deadline; idle() runs only the tasks due now, without moving the looper's
        // clock, and the 10 ms sleep lets other threads answer in real time.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Gathers the text of every visible TextView under view, depth first, in child order.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        texts(view, out);
        return out;
    }

    private static void texts(View view, List<String> out) {
        // A view that is INVISIBLE or GONE is skipped with its whole subtree, so hidden labels
        // never reach the list.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void aServiceAskingForAuthorisationGetsTheCloudsCodeOnceTheUserAgrees() throws Exception {
        // the region the sign-in stored for the account (the cloud's, not China's) is one the service supports
        Intent asking = new Intent("INTENT_ACTION_FROM_CONSOLE")
                .setClass(RuntimeEnvironment.getApplication(), AuthActivity.class)
                .putExtra("CLIENT_ID", "voice-client")
                .putExtra("REDIRECT_URI", "https://voice.example/back")
                .putExtra("state", "s-1");
        // setup() takes the page through create, start and resume; a page that is not finishing
        // after that has accepted the request.
        AuthActivity page = Robolectric.buildActivity(AuthActivity.class, asking).setup().get();
        assertFalse(page.isFinishing());
        page.buttonOK.performClick();
        // The page finishes only after the cloud has answered, so the result is read after this
        // wait.
        await(page::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        String code = shadowOf(page).getResultIntent().getStringExtra("AUTHORIZATION_CODE");
        assertNotNull(code);
        // matches needs the whole code to be lowercase hex with at least one digit, so an empty
        // code fails; the code itself is the failure message.
        assertTrue(code, code.matches("[0-9a-f]+"));
    }

    @Test
    public void theServicesCodeLinksTheAccountListsItsDevicesAndUnlinks() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://voice.example/oauth2/link?code=service-code-1"))
                .setClass(RuntimeEnvironment.getApplication(), AuthActivity.class);
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, link).setup().get();
        // AuthActivity hands the link on to TmallGenieActivity instead of showing its own
        // confirmation.
        Intent next = shadowOf(auth).getNextStartedActivity();
        assertEquals(TmallGenieActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<TmallGenieActivity> controller = Robolectric.buildActivity(TmallGenieActivity.class, next).setup();
        TmallGenieActivity page = controller.get();
        // Rows appear only after the cloud has answered, and by then the link must be stored in
        // the cloud's state.
        await(() -> page.mDeviceList.getChildCount() > 0);
        assertTrue(cloud.state().getAsJsonObject("thirdPartyLinks").has("50f0op00000000000000000001"));
        // Reads from the window's root view, so the device names in the list rows are checked too.
        List<String> shown = texts(page.mAccountState.getRootView());
        assertTrue(shown.toString(), shown.contains("Living room light"));
        assertEquals(View.VISIBLE, page.mUnbind.getVisibility());

        page.mUnbind.performClick();
        // The unlink button hides once the cloud confirms; by then the rows are gone and the
        // cloud's link entry removed.
        await(() -> page.mUnbind.getVisibility() == View.GONE);
        assertEquals(0, page.mDeviceList.getChildCount());
        assertFalse(cloud.state().getAsJsonObject("thirdPartyLinks").has("50f0op00000000000000000001"));

        // opened again without a code, the page asks the cloud and finds no linked account
        TmallGenieActivity again = Robolectric.buildActivity(TmallGenieActivity.class, new Intent()).setup().get();
        // Any text means the page's query has been answered, so the status is compared only after
        // that.
        await(() -> again.mAccountState.getText().length() > 0);
        assertEquals(again.getString(R.string.mine_tm_account_not_linked), again.mAccountState.getText().toString());
    }
}
