/*
 * Drives the account pages end to end against the cloud. Each test opens the welcome page through
 * WelcomePage, fills fields and clicks buttons, and runs the main looper until the next page is
 * started. It then builds that page from the started intent and goes on, reading verification
 * codes from the cloud's outbox. Pages opened for a result are built by hand, so their results are
 * delivered by hand with receiveResult, innermost page first. Each path ends by checking
 * LoginBusiness and, where a password was set, signing in again with LoginTask.
 */
package com.aliyun.iot.aep.oa.page;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.sdk.android.openaccount.model.LoginResult;
import com.alibaba.sdk.android.openaccount.model.Result;
import com.alibaba.sdk.android.openaccount.ui.ui.FillPasswordActivity;
import com.alibaba.sdk.android.openaccount.ui.ui.LoginActivity;
import com.aliyun.iot.aep.oa.page.mailregister.OAMailRegisterSendSMSCodeActivity;
import com.aliyun.iot.aep.oa.page.setcode.OASetCodeActivity;
import com.aliyun.iot.aep.oa.page.task.LoginTask;
import com.aliyun.iot.ilop.EarlierRun;
import com.aliyun.iot.ilop.WelcomePage;
import com.aliyun.iot.ilop.page.home.AgreementActivity;
import com.aliyun.iot.ilop.page.home.HomeActivity;
import com.aliyun.iot.ilop.startpage.list.main.countryselect.CountryListActivity;
import com.aliyun.iot.ilop.startpage.list.main.loginwelcome.LoginWelcomeActivity;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.aep.sdk.login.oa.ui.R;
import com.aliyun.iot.utils.GuideUtil;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import cloudstandin.CloudStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registering by phone and by e-mail and resetting an e-mail account's password, page by page as the app opens them. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AccountPagesTest {

    private CloudStandIn cloud;
    private Application app;

    @Before
    public void startCloud() throws Exception {
        // Each test starts a cloud from the seed file, so its accounts and outbox begin the same
        // way in every test.
        cloud = CloudStandIn.start(new String(Files.readAllBytes(Paths.get(CloudStandIn.SEED_FILE)), StandardCharsets.UTF_8), 0);
        // this class's tests share one JVM: the program starts as a new process
        EarlierRun.newProcess();
        // a new user: the welcome page asks for the agreement (its acceptance starts the SDK, which sets up the account pages)
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    /**
     * Polls done. Between checks it advances the main looper by 20 ms and sleeps 10 ms of real
     * time, so work on other threads can post back. It fails after 15 seconds.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    /**
     * Goes through the whole outbox and keeps the last code sent to loginId, so a resent code wins
     * over an earlier one. It returns null when nothing was sent to that id, which the agreement
     * test checks.
     */
    private String sentCode(String loginId) {
        String code = null;
        for (JsonElement sent : cloud.state().getAsJsonArray("outbox")) {
            if (loginId.equals(sent.getAsJsonObject().get("loginId").getAsString())) code = sent.getAsJsonObject().get("code").getAsString();
        }
        return code;
    }

    /** The page of that class the activity opens for a result, once it has (the pages started before it are passed over). */
    private static ShadowActivity.IntentForResult nextForResult(Activity from, Class<? extends Activity> page) throws InterruptedException {
        AtomicReference<ShadowActivity.IntentForResult> next = new AtomicReference<>();
        await(() -> {
            // Each poll drains the activity's queue of pages started for a result. Entries of
            // other classes are taken and dropped, so they can't be read later. The loop stops at
            // the first match and leaves later entries queued.
            for (ShadowActivity.IntentForResult one; next.get() == null && (one = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
                if (one.intent.getComponent() != null && page.getName().equals(one.intent.getComponent().getClassName())) next.set(one);
            }
            return next.get() != null;
        });
        return next.get();
    }

    private static <T extends Activity> T open(Class<T> page, Intent intent) {
        // Checks that the intent targets the expected page before building it, so a route to the
        // wrong page fails at this check. setup() then takes the page through create, start and
        // resume.
        assertEquals(page.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    /** The welcome page's "create account" with mainland China chosen in the country list. */
    private OARegisterActivity openRegisterFromTheWelcomePage() throws InterruptedException {
        // The create-account button with country code 86 leads through the country list to the
        // register page. Its agreement starts unticked, so the click below ticks it.
        CountryListActivity countries = WelcomePage.chooseCountry(WelcomePage.open(), com.aliyun.iot.ilop.startpage.R.id.btn_create_account, "86");
        OARegisterActivity register = WelcomePage.next(countries, OARegisterActivity.class);
        register.findViewById(R.id.agree).performClick();
        return register;
    }

    /** Types the code sent to loginId into the code page the previous page opened. */
    private OASetCodeActivity enterSentCode(ShadowActivity.IntentForResult toCode, String loginId) {
        OASetCodeActivity code = open(OASetCodeActivity.class, toCode.intent);
        // Types the last code the cloud recorded for loginId.
        code.verifieditText.setText(sentCode(loginId));
        return code;
    }

    private static void fillPassword(FillPasswordActivity fill, String password) throws InterruptedException {
        fill.inputBoxWithClear.getEditText().setText(password);
        fill.next.performClick();
        // The fill page finishes itself once its password is accepted, and the wait ends there.
        await(fill::isFinishing);
    }

    /** Signs in with LoginTask; answers the failed result, or null on success. */
    private Result<LoginResult> signIn(String account, String password) throws InterruptedException {
        // One slot for whichever listener answers: a String for a token or the forget marker, or a
        // Result for a failure. Only a Result is returned; every other answer reads as null.
        AtomicReference<Object> outcome = new AtomicReference<>();
        new LoginTask(account, password, new WeakReference<>(app), new LoginTask.OnLoginListener() {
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
        return outcome.get() instanceof Result ? (Result<LoginResult>) outcome.get() : null;
    }

    /** A phone number registers and signs in; the new account agrees to the agreement and reaches its first home. */
    @Test
    public void aPhoneNumberRegistersAndSignsIn() throws Exception {
        String phone = "13955556666";
        OARegisterActivity register = openRegisterFromTheWelcomePage();
        register.mobileInputBox.getEditText().setText(phone);
        // Sending the code opens the code page for a result, which nextForResult picks up.
        register.findViewById(R.id.send_message).performClick();
        ShadowActivity.IntentForResult toCode = nextForResult(register, OASetCodeActivity.class);

        OASetCodeActivity code = enterSentCode(toCode, phone);
        ShadowActivity.IntentForResult toFill = nextForResult(code, OARegisterFillPasswordActivity.class);
        fillPassword(open(OARegisterFillPasswordActivity.class, toFill.intent), "garden42");
        // The fill page's OK goes to the code page first, then the code page's OK goes to the
        // register page; the test expects both pages to finish and the user to be signed in.
        shadowOf(code).receiveResult(toFill.intent, Activity.RESULT_OK, null);
        shadowOf(register).receiveResult(toCode.intent, Activity.RESULT_OK, null);

        assertTrue(code.isFinishing());
        assertTrue(register.isFinishing());
        assertTrue(LoginBusiness.isLogin());
        assertEquals(phone, LoginBusiness.getUserInfo().userPhone);
        // After registration the agreement page opens. Agreeing leads to the home page, which
        // stays open and marks the first home as created.
        AgreementActivity agreement = WelcomePage.next(register, AgreementActivity.class);
        WelcomePage.follow(agreement, "agree");
        assertFalse(WelcomePage.next(agreement, HomeActivity.class).isFinishing());
        assertTrue(GuideUtil.isHomeCreated(app));
        // null means LoginTask reported success with the password just set.
        assertNull(signIn(phone, "garden42"));
    }

    /** The welcome page's third-party icon: the provider's authorisation signs a new account in, which reaches its home. */
    @Test
    public void theThirdPartyIconSignsANewAccountIn() throws Exception {
        LoginWelcomeActivity welcome = WelcomePage.open();
        // The third-party icon with country code 49. The country list's result is handed back to
        // the welcome page by hand, after which the agreement page is expected.
        CountryListActivity countries = WelcomePage.chooseCountry(welcome, com.aliyun.iot.ilop.startpage.R.id.iv_oauth_login_google, "49");
        shadowOf(welcome).receiveResult(countries.getIntent(), shadowOf(countries).getResultCode(), null);
        AgreementActivity agreement = WelcomePage.next(welcome, AgreementActivity.class);
        // The new account's nickname must start with 33:, and the message shows the nickname when
        // it does not.
        assertTrue(LoginBusiness.getUserInfo().userNick, LoginBusiness.getUserInfo().userNick.startsWith("33:"));
        WelcomePage.follow(agreement, "agree");
        assertFalse(WelcomePage.next(agreement, HomeActivity.class).isFinishing());
    }

    /** Until the agreement is ticked, the register page sends no code and says why, once. */
    @Test
    public void noCodeIsSentBeforeTheAgreementIsTicked() throws Exception {
        OARegisterActivity register = openRegisterFromTheWelcomePage();
        register.findViewById(R.id.agree).performClick(); // ticked off again
        register.mobileInputBox.getEditText().setText("13977778888");
        register.findViewById(R.id.send_message).performClick();
        // Advances the looper half a second, so any toast or request would have been posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals(register.getString(R.string.iLop_have_not_read_agreed_agreement), ShadowToast.getTextOfLatestToast());
        // Exactly one toast, so the refusal is not repeated.
        assertEquals(1, ShadowToast.shownToastCount());
        // null means the cloud's outbox holds no code for this number.
        assertNull(sentCode("13977778888"));
    }

    @Test
    public void anEmailAddressRegistersAndSignsIn() throws Exception {
        String mail = "new@example.com";
        OARegisterActivity register = openRegisterFromTheWelcomePage();
        // Switches the register page from phone to e-mail; the same input box then takes the
        // address.
        register.findViewById(R.id.tv_register_type).performClick();
        register.mobileInputBox.getEditText().setText(mail);
        register.findViewById(R.id.send_message).performClick();
        ShadowActivity.IntentForResult toCode = nextForResult(register, OASetCodeActivity.class);

        OASetCodeActivity code = enterSentCode(toCode, mail);
        OARegisterEmailActivity email = open(OARegisterEmailActivity.class, nextForResult(code, OARegisterEmailActivity.class).intent);
        email.passwordInputBox.getInputBoxWithClear().getEditText().setText("garden42");
        email.sendEmailButton.performClick();
        // The test waits only for the sign-in, not for any page that opens after it.
        await(LoginBusiness::isLogin);

        assertNull(signIn(mail, "garden42"));
    }

    /**
     * Outside mainland China "create account" opens the page that sends the address its code; an empty password is
     * refused by the cloud; the new account agrees on the agreement page and reaches its first home.
     */
    @Test
    public void anEmailAddressRegistersOutsideMainlandChinaAndReachesItsFirstHome() throws Exception {
        String mail = "neu@example.de";
        CountryListActivity countries = WelcomePage.chooseCountry(WelcomePage.open(), com.aliyun.iot.ilop.startpage.R.id.btn_create_account, "49");
        OAMailRegisterSendSMSCodeActivity send = WelcomePage.next(countries, OAMailRegisterSendSMSCodeActivity.class);
        send.mailInputBox.getEditText().setText(mail);
        send.sendMessage.performClick();
        OASetCodeActivity code = enterSentCode(nextForResult(send, OASetCodeActivity.class), mail);
        OARegisterEmailActivity email = open(OARegisterEmailActivity.class, nextForResult(code, OARegisterEmailActivity.class).intent);

        // Clicked with the password still empty: the refusal comes back as a toast, and no one is
        // signed in.
        email.sendEmailButton.performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("the password needs 6 to 20 characters, letters and digits both", ShadowToast.getTextOfLatestToast());
        assertFalse(LoginBusiness.isLogin());

        email.passwordInputBox.getInputBoxWithClear().getEditText().setText("garden42");
        email.sendEmailButton.performClick();
        // Once the password is accepted, the agreement page opens for the new account, whose
        // e-mail is then checked.
        AgreementActivity agreement = WelcomePage.next(email, AgreementActivity.class);
        assertEquals(mail, LoginBusiness.getUserInfo().userEmail);
        WelcomePage.follow(agreement, "agree");
        assertFalse(WelcomePage.next(agreement, HomeActivity.class).isFinishing());
        assertTrue(GuideUtil.isHomeCreated(app));
    }

    /** The page of that class started next (the pages started before it are passed over). */
    private <T extends Activity> T openNextStarted(Class<T> page) throws InterruptedException {
        // Drains the same way as nextForResult, but over the activities the application started
        // rather than those started for a result.
        AtomicReference<Intent> next = new AtomicReference<>();
        await(() -> {
            for (Intent one; next.get() == null && (one = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (one.getComponent() != null && page.getName().equals(one.getComponent().getClassName())) next.set(one);
            }
            return next.get() != null;
        });
        return open(page, next.get());
    }

    @Test
    public void aResetEmailPasswordIsTheOneThatWorksAfterwards() throws Exception {
        // the sign-in page's "forgot password", the sign-in page the welcome page's "sign in" opens
        LoginWelcomeActivity welcome = WelcomePage.open();
        // The sign-in button with country code 86 opens the sign-in page. Its forgot-password link
        // starts the mail reset page through the application, which is why openNextStarted looks
        // there.
        LoginActivity login = WelcomePage.next(WelcomePage.chooseCountry(welcome, com.aliyun.iot.ilop.startpage.R.id.btn_login_start, "86"), LoginActivity.class);
        login.findViewById(R.id.login_forgot_password).performClick();
        OAResetMailPasswordActivity reset = openNextStarted(OAResetMailPasswordActivity.class);

        reset.mailInputBox.getEditText().setText("demo@example.com");
        reset.findViewById(R.id.send_code).performClick();
        ShadowActivity.IntentForResult toCode = nextForResult(reset, OASetCodeActivity.class);
        OASetCodeActivity code = enterSentCode(toCode, "demo@example.com");
        ShadowActivity.IntentForResult toFill = nextForResult(code, OAResetPasswordFillPasswordActivity.class);
        fillPassword(open(OAResetPasswordFillPasswordActivity.class, toFill.intent), "river77c");
        // The results go back by hand again. The reset is expected to finish the reset and sign-in
        // pages and to leave the account signed in.
        shadowOf(code).receiveResult(toFill.intent, Activity.RESULT_OK, null);
        shadowOf(reset).receiveResult(toCode.intent, Activity.RESULT_OK, null);
        assertTrue(reset.isFinishing());
        assertTrue(login.isFinishing());
        assertTrue(LoginBusiness.isLogin());

        // The old password now fails with code 26013, and only the new one signs in.
        assertEquals(26013, signIn("demo@example.com", "demo1234").code);
        assertNull(signIn("demo@example.com", "river77c"));
    }
}
