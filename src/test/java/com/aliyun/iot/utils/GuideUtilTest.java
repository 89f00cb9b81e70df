/*
 * Each test starts CloudStandIn from the seed file, signs an account in on the pages and calls
 * GuideUtil.tryGetHomeInfo through askForHomes, polling until its ApiDataCallBack answers. The
 * first test keeps the seeded homes and expects isHomeCreated to be true. The second replaces
 * "homes" with an empty array before signing in and waits for the guide_home route among the
 * started activities. It then expects isHomeCreated to be false. The shared await helper polls a
 * condition every 10 ms for up to 15 seconds.
 */
package com.aliyun.iot.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.sdk.android.openaccount.ui.ui.LoginActivity;
import com.aliyun.iot.ilop.EarlierRun;
import com.aliyun.iot.ilop.WelcomePage;
import com.aliyun.iot.ilop.page.home.AgreementActivity;
import com.aliyun.iot.ilop.startpage.list.main.loginwelcome.LoginWelcomeActivity;
import com.aliyun.iot.base.ApiDataCallBack;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import cloudstandin.CloudStandIn;

/**
 * After a new user signs in on the pages and agrees, the home check asks the home module for the account's homes (through
 * the API client, answered by the cloud stand-in): with one the account goes home, without it to the home guide.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GuideUtilTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        // An unreadable seed file fails setUp with the IOException before the test body runs.
        cloud = CloudStandIn.start(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(CloudStandIn.SEED_FILE)),
                java.nio.charset.StandardCharsets.UTF_8), 0);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void anAccountWithAHomeIsMarkedAsHavingOne() throws Exception {
        // (the sign-in reaches the home only once the check has marked the account)
        EarlierRun.signInOnThePages(RuntimeEnvironment.getApplication(), "13800000000", "demo1234");
        assertTrue(GuideUtil.isHomeCreated(RuntimeEnvironment.getApplication()));
        // A fresh home query after sign-in still succeeds.
        assertEquals("success", askForHomes());
    }

    @Test
    public void anAccountWithoutHomesIsNotMarked() throws Exception {
        // Gson's add replaces the existing "homes" member, so the account has no homes when the
        // check later runs.
        cloud.state().add("homes", new JsonArray());
        Application app = RuntimeEnvironment.getApplication();
        LoginWelcomeActivity welcome = WelcomePage.open();
        // The welcome page's start button goes through country selection before the sign-in page.
        WelcomePage.chooseCountry(welcome, com.aliyun.iot.ilop.startpage.R.id.btn_login_start, "86");
        LoginActivity login = WelcomePage.signIn(welcome, "13800000000", "demo1234");
        // Agreeing on the AgreementActivity that follows sign-in is what lets the home check route
        // the account.
        WelcomePage.follow(WelcomePage.next(login, AgreementActivity.class), "agree");

        List<String> routed = new ArrayList<>();
        await(() -> {
            // Every queued start is drained each round and its data string kept, since the guide
            // route may come after other starts or in a later round.
            for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) routed.add(started.getDataString());
            return routed.contains("https://com.aliyun.iot.ilop/page/device/home/guide_home");
        });
        assertEquals("success", askForHomes());
        // The query succeeds with an empty list, yet the account is not marked as having a home.
        assertFalse(GuideUtil.isHomeCreated(app));
    }

    private String askForHomes() throws InterruptedException {
        // Stays null until the callback answers, which is what await below waits for.
        AtomicReference<String> outcome = new AtomicReference<>();
        GuideUtil.tryGetHomeInfo(new ApiDataCallBack() {
            @Override
            public void onSuccess(Object data) {
                outcome.set("success");
            }

            @Override
            public void onFail(int code, String msg) {
                // The code is kept so a failure shows it in the "success" assertion.
                outcome.set("fail " + code);
            }
        });
        await(() -> outcome.get() != null);
        return outcome.get();
    }

    /**
     * The condition is checked first, so one already true returns without idling. Otherwise each
     * round runs posted main-thread work, then sleeps 10 ms so background threads can progress,
     * failing with "timed out" after 15 seconds.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
