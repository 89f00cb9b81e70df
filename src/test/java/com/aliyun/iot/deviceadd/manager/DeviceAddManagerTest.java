package com.aliyun.iot.deviceadd.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.app.FontAppCompatDelegateImpl;

import com.aliyun.iot.ilop.component.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class DeviceAddManagerTest {

    /**
     * The manager's page as it opens. Robolectric hands an activity a window of its own before
     * attachBaseContext, where Android has none yet; BaseActivity builds its AppCompat delegate
     * there, so it is built as on Android, without a window.
     */
    public static class PageOnRobolectric extends DeviceAddManagerActivity {
        @Override
        public AppCompatDelegate getDelegate() {
            if (mDelegate == null && getWindow() != null && getWindow().getCallback() == null) {
                mDelegate = new FontAppCompatDelegateImpl(this, null, this);
            }
            return super.getDelegate();
        }
    }

    private DeviceAddManagerActivity open(Activity from) {
        Intent started = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(DeviceAddManagerActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(PageOnRobolectric.class, started).setup().get();
    }

    /** The add-failure page the nearby-find pages show: the cloud's message, and retry goes back to them. */
    @Test
    public void theFailurePageShowsTheMessageAndRetries() {
        Activity nearby = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> clicks = new ArrayList<>();
        DeviceAddManager.getInstance().showErrorDevice(nearby, "", "device is bound by another account");
        DeviceAddManager.getInstance().setRetryListener(v -> {
            clicks.add("retry");
            DeviceAddManager.getInstance().closeActivity();
        });
        DeviceAddManagerActivity page = open(nearby);

        assertEquals("device is bound by another account",
                ((TextView) page.findViewById(R.id.device_add_manager_message)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.device_add_manager_ssid).getVisibility());
        page.findViewById(R.id.device_add_manager_retry).performClick();

        assertEquals(List.of("retry"), clicks);
        assertTrue(page.isFinishing());
    }

    /** The Wi-Fi page: no network name is told once and goes nowhere; a name and password reach the caller. */
    @Test
    public void theWifiPageHandsOnTheNetworkItWasGiven() {
        Activity nearby = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> given = new ArrayList<>();
        DeviceAddManager.getInstance().showConnectWIFI(nearby);
        DeviceAddManager.getInstance().setConnectWIFIListener((ssid, password) -> given.add(ssid + "/" + password));
        DeviceAddManagerActivity page = open(nearby);

        page.findViewById(R.id.device_add_manager_connect).performClick();
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(given.isEmpty());

        ((EditText) page.findViewById(R.id.device_add_manager_ssid)).setText("home-wifi");
        ((EditText) page.findViewById(R.id.device_add_manager_password)).setText("secret123");
        page.findViewById(R.id.device_add_manager_connect).performClick();
        assertEquals(List.of("home-wifi/secret123"), given);
    }
}
