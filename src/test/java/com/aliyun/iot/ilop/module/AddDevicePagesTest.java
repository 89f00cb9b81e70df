package com.aliyun.iot.ilop.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.oa.page.task.LoginTask;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.ilop.module.device.DeviceListActivity;
import com.aliyun.iot.ilop.module.manual.DeviceManualActivity;
import com.aliyun.iot.ilop.module.utils.AddDeviceRouterHelper;
import com.aliyun.iot.ilop.page.device.ShadowActivityWindowAfterAttach;
import com.aliyun.iot.modules.base.ModuleManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import cloudstandin.CloudStandIn;

/**
 * The add-device pages as the program opens them: by the router URLs AddDeviceRouterHelper registers, signed in,
 * each page asking the cloud stand-in for what it shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AApplication.class, shadows = ShadowActivityWindowAfterAttach.class)
public class AddDevicePagesTest {
    private CloudStandIn cloud;
    private Activity home;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start(new String(Files.readAllBytes(Paths.get(CloudStandIn.SEED_FILE)), StandardCharsets.UTF_8), 0);
        LoginBusiness.init(RuntimeEnvironment.getApplication());
        ModuleManager.getInstance().scanModules();
        ModuleManager.getInstance().registerModules();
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
        waitFor(() -> signedIn.get() != null);
        assertTrue(LoginBusiness.isLogin());
        AddDeviceRouterHelper.registerPage();
        home = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /** Categories from the cloud, a category's products, and the product chosen handed on to provisioning. */
    @Test
    public void aProductChosenByCategoryGoesToProvisioning() {
        Router.getInstance().toUrl(home, "page/deviceManual");
        DeviceManualActivity manual = open(shadowOf(home).getNextStartedActivity(), DeviceManualActivity.class);
        waitFor(() -> manual.mDeviceCategoryView.leftAdapter.list.size() == 3
                && manual.mDeviceCategoryView.rightBottomAdapter.list.size() == 1);
        assertEquals("Lighting", manual.mDeviceCategoryView.leftAdapter.list.get(0).getCategoryName());
        assertEquals("Light", manual.mDeviceCategoryView.rightBottomAdapter.list.get(0).getCategoryName());

        click(manual.mDeviceCategoryView.mDeviceRight, 0);
        DeviceListActivity list = open(shadowOf(manual).getNextStartedActivity(), DeviceListActivity.class);
        waitFor(() -> list.adapter.getItemCount() == 1);
        assertEquals("a1Light0001", list.adapter.data.get(0).productKey);
        assertEquals("Ceiling light", list.adapter.data.get(0).productName);

        click(list.mDeviceList, 0);
        List<Intent> started = new ArrayList<>();
        waitFor(() -> {
            Intent next = shadowOf(list).getNextStartedActivity();
            if (next != null) started.add(next);
            return !started.isEmpty();
        });
        Intent provision = started.get(0);
        assertTrue(String.valueOf(provision), String.valueOf(provision.getDataString()).endsWith("page/provision")
                || provision.getComponent() != null && provision.getComponent().getClassName().endsWith("ProvisionActivity"));
        assertEquals("a1Light0001", provision.getStringExtra("productKey"));
    }

    private static <T extends Activity> T open(Intent intent, Class<T> page) {
        assertNotNull("the router opened no page", intent);
        assertEquals(page.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    private static void click(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        holder.itemView.performClick();
    }

    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
