package com.aliyun.iot.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.aliyun.iot.ilop.EarlierRun;
import com.aliyun.iot.base.ApiDataCallBack;
import com.aliyun.iot.modules.api.IHomeModule;
import com.aliyun.iot.modules.base.ModuleManager;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import cloudstandin.CloudStandIn;

/** After sign-in, the home check asks the home module for the account's homes (through the API client, answered by the cloud stand-in). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GuideUtilTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(CloudStandIn.SEED_FILE)),
                java.nio.charset.StandardCharsets.UTF_8), 0);
        // the program starts with an earlier run's agreement; its module scan runs in the background
        EarlierRun.agreementAccepted();
        RuntimeEnvironment.getApplication();
        await(() -> ModuleManager.getInstance().getModule(IHomeModule.class) != null);
        EarlierRun.logIn(RuntimeEnvironment.getApplication(), "13800000000", "demo1234");
        GuideUtil.isQueryOnGoing = false;
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void anAccountWithAHomeIsMarkedAsHavingOne() throws Exception {
        assertFalse(GuideUtil.isHomeCreated(RuntimeEnvironment.getApplication()));
        assertEquals("success", askForHomes());
        assertTrue(GuideUtil.isHomeCreated(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void anAccountWithoutHomesIsNotMarked() throws Exception {
        cloud.state().add("homes", new JsonArray());
        assertEquals("success", askForHomes());
        assertFalse(GuideUtil.isHomeCreated(RuntimeEnvironment.getApplication()));
    }

    private String askForHomes() throws InterruptedException {
        AtomicReference<String> outcome = new AtomicReference<>();
        GuideUtil.tryGetHomeInfo(new ApiDataCallBack() {
            @Override
            public void onSuccess(Object data) {
                outcome.set("success");
            }

            @Override
            public void onFail(int code, String msg) {
                outcome.set("fail " + code);
            }
        });
        await(() -> outcome.get() != null);
        return outcome.get();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
