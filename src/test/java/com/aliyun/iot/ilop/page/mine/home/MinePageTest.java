package com.aliyun.iot.ilop.page.mine.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.aliyun.iot.aep.oa.page.task.LoginTask;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import cloudstandin.CloudStandIn;

/** The home's "me" tab for a signed-in account: its name, the unread-message dot from the cloud, and the message centre row. */
@RunWith(RobolectricTestRunner.class)
public class MinePageTest {

    private CloudStandIn cloud;

    @Before
    public void signIn() throws Exception {
        cloud = CloudStandIn.start(new String(Files.readAllBytes(Paths.get(CloudStandIn.SEED_FILE)), StandardCharsets.UTF_8), 0);
        LoginBusiness.init(RuntimeEnvironment.getApplication(), null);
        LoginBusiness.logout(null);
        AtomicReference<Object> signedIn = new AtomicReference<>();
        new LoginTask("13800000000", "demo1234", new WeakReference<>(RuntimeEnvironment.getApplication()), new LoginTask.OnLoginListener() {
            @Override
            public void forgetPassword() {
                signedIn.set("forget");
            }

            @Override
            public void loginFail(com.alibaba.sdk.android.openaccount.model.Result<com.alibaba.sdk.android.openaccount.model.LoginResult> result) {
                signedIn.set(result);
            }

            @Override
            public void loginSuccess(String accessToken) {
                signedIn.set(accessToken);
            }
        }).execute();
        await(() -> signedIn.get() != null);
        assertTrue(String.valueOf(signedIn.get()), LoginBusiness.isLogin());
    }

    @After
    public void stop() {
        cloud.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void theMeTabShowsTheAccountAndTheUnreadDotAndOpensTheMessageCentre() throws Exception {
        // the cloud offers a newer app: the tab's upgrade check shows a dot on "about"
        JsonObject upgrade = new JsonObject();
        upgrade.addProperty("version", "9.9.9");
        upgrade.addProperty("versionCode", 999);
        cloud.state().add("appUpgrade", upgrade);
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MineHomePageFragment me = new MineHomePageFragment();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, me).commitNow();

        await(() -> me.mMessageCenter.mNotify.getVisibility() == View.VISIBLE);
        await(() -> me.mNickNameTv.getText().length() > 0);
        assertEquals("Demo", me.mNickNameTv.getText().toString());
        await(() -> me.mAbout.mNotify.getVisibility() == View.VISIBLE);

        me.mMessageCenter.performClick();
        await(() -> me.mMessageCenter.mNotify.getVisibility() != View.VISIBLE);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        // the router's intent for the message centre's URL (MessageCentreTest opens the page by it)
        assertEquals("https://com.aliyun.iot.ilop/page/message", next.getDataString());
    }
}
