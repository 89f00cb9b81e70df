package com.aliyun.iot.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.sdk.android.openaccount.ui.ui.LoginActivity;
import com.aliyun.iot.aep.oa.page.task.LoginTask;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicReference;

import cloudstandin.CloudStandIn;

/** The way in for a signed-out user: the sign-in page; after signing in, the privacy agreement comes before the home. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AApplication.class)
public class LoginUtilsTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(CloudStandIn.SEED_FILE)),
                java.nio.charset.StandardCharsets.UTF_8), 0);
        LoginBusiness.init(RuntimeEnvironment.getApplication(), null); // this test's application, not one an earlier test class left
        LoginBusiness.logout(null); // a session another test class signed in stays in the sign-in SDK's memory
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void aSignedOutUserGetsTheSignInPage() {
        Activity asking = Robolectric.buildActivity(Activity.class).setup().get();
        LoginUtils.StartLogin(new WeakReference<>(asking), null, RuntimeEnvironment.getApplication());
        Intent next = nextStarted(asking);
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aSignedInUserWhoHasNotAgreedGetsTheAgreementAndTheAskingPageCloses() throws Exception {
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
        long end = System.currentTimeMillis() + 15000;
        while (signedIn.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(String.valueOf(signedIn.get()), LoginBusiness.isLogin());

        Activity asking = Robolectric.buildActivity(Activity.class).setup().get();
        LoginUtils.StartLogin(new WeakReference<>(asking), null, RuntimeEnvironment.getApplication());
        Intent next = nextStarted(asking);
        assertNotNull(next);
        assertEquals(LoginUtils.AGREEMENT_ACTIVITY, next.getComponent().getClassName());
        assertTrue(asking.isFinishing());
    }

    private static Intent nextStarted(Activity asking) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(asking).getNextStartedActivity();
        return next != null ? next : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
