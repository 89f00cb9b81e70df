/*
 * Drives the account tasks end to end against a CloudStandIn server started once for the whole
 * class. Each test sends an SMS code, reads it back from the server's outbox with sentCode, checks
 * it with a check task, then sets a password on a fill-password page. Callbacks store their
 * results into AtomicReferences, and await polls those while idling the main looper so callbacks
 * posted to the main thread get to run. Because the server lives across all tests, accounts
 * created or changed in one test stay for the others, so each test uses its own phone number.
 */
package com.aliyun.iot.aep.oa.page.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.alibaba.sdk.android.openaccount.model.LoginResult;
import com.alibaba.sdk.android.openaccount.model.Result;
import com.alibaba.sdk.android.openaccount.ui.model.CheckSmsCodeForRegisterResult;
import com.alibaba.sdk.android.openaccount.ui.model.CheckSmsCodeForResetPasswordResult;
import com.alibaba.sdk.android.openaccount.ui.ui.FillPasswordActivity;
import com.alibaba.sdk.android.openaccount.ui.ui.RegisterFillPasswordActivity;
import com.alibaba.sdk.android.openaccount.ui.ui.ResetPasswordFillPasswordActivity;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.ilop.WelcomePage;
import com.google.gson.JsonElement;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import cloudstandin.CloudStandIn;

/** Registering, resetting a password and signing in, through the account tasks against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AccountJobsTest {

    /**
     * Shared by every test in the class: it is started in startCloud and stopped only after the
     * last test, so its state is not reset between tests.
     */
    private static CloudStandIn cloud;

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = CloudStandIn.start();
    }

    @Before
    public void startProgram() throws Exception {
        // a new user, signed out, agrees on the welcome page (its acceptance sets up the account)
        WelcomePage.open();
    }

    @AfterClass
    public static void stopCloud() {
        cloud.stop();
    }

    /**
     * Polls done until it holds, idling the main looper before each 10 ms sleep so callbacks
     * queued there run, and fails with "timed out" once 15000 ms have passed. A condition that is
     * true on the first check returns at once without idling.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The code the stand-in "sent" last to loginId. */
    private static String sentCode(String loginId) {
        String code = null;
        // Scans the whole outbox and overwrites code on each match, so if a number was sent
        // several codes the last one wins. With no match the result stays null, which the await
        // loops read as not yet sent.
        for (JsonElement sent : cloud.state().getAsJsonArray("outbox")) {
            if (loginId.equals(sent.getAsJsonObject().get("loginId").getAsString())) code = sent.getAsJsonObject().get("code").getAsString();
        }
        return code;
    }

    private static FillPasswordActivity fillPassword(Class<? extends FillPasswordActivity> page, String token, String loginId, String password) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), page).putExtra("token", token).putExtra("loginId", loginId);
        // setup() takes the page through its creation lifecycle so its views exist before the
        // password is typed and next is clicked. The page is returned so callers can wait on
        // isFinishing.
        FillPasswordActivity activity = Robolectric.buildActivity(page, intent).setup().get();
        activity.inputBoxWithClear.getEditText().setText(password);
        activity.next.performClick();
        return activity;
    }

    /** Signs in with LoginTask; answers the failed result, or null on success. */
    private static Result<LoginResult> signIn(String account, String password) throws InterruptedException {
        // Typed as Object because the three callbacks store different things: the string "forget",
        // a failed Result, or the access token. await stops at the first non-null value stored.
        AtomicReference<Object> outcome = new AtomicReference<>();
        new LoginTask(account, password, new WeakReference<>(RuntimeEnvironment.getApplication()), new LoginTask.OnLoginListener() {
            @Override
            public void forgetPassword() {
                outcome.set("forget");
            }

            @Override
            public void loginFail(Result<LoginResult> result) {
                outcome.set(result);
            }

            @Override
            public void loginSuccess(String accessToken) {
                outcome.set(accessToken);
            }
        }).execute();
        await(() -> outcome.get() != null);
        // Only loginFail stores a Result, so a success token and the "forget" marker both come
        // back as null.
        return outcome.get() instanceof Result ? (Result<LoginResult>) outcome.get() : null;
    }

    @Test
    public void aNewAccountSignsInAfterRegistering() throws Exception {
        String phone = "13911112222";
        // The code is only requested here; the await below watches the server's outbox rather than
        // a task callback to know it was sent.
        new SendSmsCodeForRegisterTask(RuntimeEnvironment.getApplication(), "86", phone).execute();
        await(() -> sentCode(phone) != null);

        AtomicReference<Result<CheckSmsCodeForRegisterResult>> checked = new AtomicReference<>();
        // Checks the exact code read from the outbox; on success the returned data carries the
        // token the register page needs.
        CheckSmsCodeForRegisterTask check = new CheckSmsCodeForRegisterTask(RuntimeEnvironment.getApplication(), null, null, null, "86", phone, sentCode(phone));
        check.setOnSendResult(checked::set);
        check.execute();
        await(() -> checked.get() != null);
        assertEquals(Result.SUCCESS, checked.get().code);

        // The token from the successful check goes to the register page, with the phone as
        // loginId. The page finishing is the signal to go on, and the asserts after it show the
        // user ended up signed in as that phone.
        FillPasswordActivity page = fillPassword(RegisterFillPasswordActivity.class, checked.get().data.token, phone, "garden42");
        await(page::isFinishing);
        assertTrue(LoginBusiness.isLogin());
        assertEquals(phone, LoginBusiness.getUserInfo().userPhone);

        // Either logout callback ends the wait; the isLogin assertion, not the callback, decides
        // the outcome.
        AtomicReference<Boolean> out = new AtomicReference<>();
        LoginBusiness.logout(new com.aliyun.iot.aep.sdk.login.ILogoutCallback() {
            @Override
            public void onLogoutSuccess() {
                out.set(true);
            }

            @Override
            public void onLogoutFailed(int code, String message) {
                out.set(false);
            }
        });
        await(() -> out.get() != null);
        assertFalse(LoginBusiness.isLogin());

        // Signing in again with the new password, after logging out, shows the account was stored
        // on the server and not only held in the session.
        assertNull(signIn(phone, "garden42"));
        assertTrue(LoginBusiness.isLogin());
        assertNotNull(LoginBusiness.getSessionId());
    }

    @Test
    public void aResetPasswordIsTheOneThatWorksAfterwards() throws Exception {
        String phone = "13800000000";
        // This number already has an account (other tests sign in with it and demo1234), so the
        // reset code goes to an existing user.
        new SendPhoneSmsCodeForResetPasswordTask(RuntimeEnvironment.getApplication(), "86", phone).execute();
        await(() -> sentCode(phone) != null);

        AtomicReference<Result<CheckSmsCodeForResetPasswordResult>> checked = new AtomicReference<>();
        CheckPhoneSmsCodeForResetPasswordTask check = new CheckPhoneSmsCodeForResetPasswordTask(RuntimeEnvironment.getApplication(),
                null, null, null, "86", phone, sentCode(phone), null);
        // Success and failure both store the result, so the wait ends either way; OnFailClearCode
        // does nothing here.
        check.setOnCheckPhoneResetPasswordListener(new CheckPhoneSmsCodeForResetPasswordTask.OnCheckPhoneResetPasswordListener() {
            @Override
            public void onSuccess(Result<CheckSmsCodeForResetPasswordResult> result) {
                checked.set(result);
            }

            @Override
            public void onFail(Result<CheckSmsCodeForResetPasswordResult> result) {
                checked.set(result);
            }

            @Override
            public void OnFailClearCode() {
            }
        });
        check.execute();
        await(() -> checked.get() != null);

        FillPasswordActivity page = fillPassword(ResetPasswordFillPasswordActivity.class, checked.get().data.token, phone, "river77b");
        await(page::isFinishing);
        // After the reset page finishes, getUserInfo reports this phone as the current user.
        assertEquals(phone, LoginBusiness.getUserInfo().userPhone);

        // The old password is now refused with code 26013 and the new one signs in, so the reset
        // replaced the stored password rather than adding a second one.
        assertEquals(26013, signIn(phone, "demo1234").code);
        assertNull(signIn(phone, "river77b"));
    }

    @Test
    public void aWrongCodeOrAWeakPasswordIsRefused() throws Exception {
        String phone = "13933334444";
        new SendSmsCodeForRegisterTask(RuntimeEnvironment.getApplication(), "86", phone).execute();
        await(() -> sentCode(phone) != null);
        // Picks a six-digit code that cannot match: if the server sent 000000 the wrong code is
        // 111111, otherwise it is 000000.
        String wrong = sentCode(phone).equals("000000") ? "111111" : "000000";

        AtomicReference<Result<CheckSmsCodeForRegisterResult>> checked = new AtomicReference<>();
        CheckSmsCodeForRegisterTask check = new CheckSmsCodeForRegisterTask(RuntimeEnvironment.getApplication(), null, null, null, "86", phone, wrong);
        check.setOnSendResult(checked::set);
        check.execute();
        await(() -> checked.get() != null);
        // The refusal comes back through the same callback with code 26152 and no data, so there
        // is no token to continue registration with.
        assertEquals(26152, checked.get().code);
        assertNull(checked.get().data);

        // The page is opened directly with the token "t" and no loginId. The asserts below follow
        // the click with no await, so the weak password must be refused on the click itself: an
        // error shows on the password box and the page stays open.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterFillPasswordActivity.class).putExtra("token", "t");
        FillPasswordActivity page = Robolectric.buildActivity(RegisterFillPasswordActivity.class, intent).setup().get();
        page.inputBoxWithClear.getEditText().setText("short");
        page.next.performClick();
        assertNotNull(page.passwordInputBox.getEditText().getError());
        assertFalse(page.isFinishing());
    }
}
