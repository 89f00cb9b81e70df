/*
 * Runs a repeated provisioning test. start reads the form, then nextRound starts one add-device
 * run through AddDeviceBiz. Its listener ends in endRound, which on the UI thread stops the run,
 * counts the outcome and calls nextRound again. So rounds run strictly one after another until the
 * count is reached or the page is finishing. The counters and the running flag are shared by these
 * methods and by onDestroy, which stops a run still in progress.
 */
package com.aliyun.iot.aep.page.debug.distribution;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.aliyun.alink.business.devicecenter.api.add.AddDeviceBiz;
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.add.IAddDeviceListener;
import com.aliyun.alink.business.devicecenter.api.add.LinkType;
import com.aliyun.alink.business.devicecenter.api.add.ProvisionStatus;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.iot.aep.page.debug.R;
import com.aliyun.iot.link.ui.component.nav.UIBarItem;
import com.aliyun.iot.link.ui.component.nav.UINavigationBar;

/**
 * 配网压测: provisions the same device onto the same Wi-Fi a number of rounds in a row, each round
 * started when the last one ends, and counts how many succeed.
 */
public class DistributionDebugActivity extends AppCompatActivity {
    /**
     * Seconds handed to toggleProvision as the time limit for one round's provisioning.
     */
    public static final int TIMEOUT_SECONDS = 60;

    public EditText productKeyView;
    public EditText deviceNameView;
    public EditText ssidView;
    public EditText passwordView;
    public EditText roundsView;
    public TextView resultView;

    /**
     * Form values copied once in start, so every round of one run uses the same inputs even if the
     * fields are edited meanwhile.
     */
    public String productKey;
    public String deviceName;
    public String ssid;
    public String password;
    /**
     * rounds is the target count and round the number started so far; succeeded plus failed counts
     * the rounds that have ended.
     */
    public int rounds;
    public int round;
    public int succeeded;
    public int failed;
    /**
     * True from a valid start until nextRound finds no round left; it makes further taps on start
     * do nothing and tells onDestroy whether a run must be stopped.
     */
    public boolean running;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_distribution);
        UINavigationBar bar = findViewById(R.id.debug_distribution_top_bar);
        bar.setTitle(R.string.debug_distribution);
        bar.setNavigationBackAction(new UIBarItem.Action() {
            @Override
            public void invoke(View view) {
                finish();
            }
        });
        productKeyView = findViewById(R.id.debug_distribution_product_key);
        deviceNameView = findViewById(R.id.debug_distribution_device_name);
        ssidView = findViewById(R.id.debug_distribution_ssid);
        passwordView = findViewById(R.id.debug_distribution_password);
        roundsView = findViewById(R.id.debug_distribution_rounds);
        resultView = findViewById(R.id.debug_distribution_result);
        findViewById(R.id.debug_distribution_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start();
            }
        });
    }

    public void start() {
        // Ignores taps while a run is going, so two runs never share the counters.
        if (running) {
            return;
        }
        productKey = productKeyView.getText().toString().trim();
        deviceName = deviceNameView.getText().toString().trim();
        ssid = ssidView.getText().toString().trim();
        // The password is not trimmed, since spaces may belong to a Wi-Fi password.
        password = passwordView.getText().toString();
        // The device name may be empty, but the product key and the Wi-Fi name are required.
        if (TextUtils.isEmpty(productKey) || TextUtils.isEmpty(ssid)) {
            resultView.setText(R.string.debug_distribution_input_required);
            return;
        }
        try {
            rounds = Integer.parseInt(roundsView.getText().toString().trim());
        } catch (NumberFormatException e) {
            rounds = 0;
        }
        if (rounds <= 0) {
            resultView.setText(R.string.debug_distribution_input_required);
            return;
        }
        // Counters are reset only after all input is valid, so a rejected start leaves the last
        // run's counters untouched.
        round = 0;
        succeeded = 0;
        failed = 0;
        running = true;
        nextRound();
    }

    public void nextRound() {
        // Ends the run once every round has started or the page is closing; e.g. with rounds 3,
        // the call after the third round sees 3 >= 3, clears running and shows the final tally.
        if (round >= rounds || isFinishing()) {
            running = false;
            showProgress();
            return;
        }
        // round is raised before the run starts, so the progress shows the number of the round
        // under way.
        round++;
        showProgress();
        DeviceInfo device = new DeviceInfo();
        device.productKey = productKey;
        // An empty name is passed as null rather than as an empty string.
        device.deviceName = TextUtils.isEmpty(deviceName) ? null : deviceName;
        device.linkType = LinkType.ALI_SOFT_AP.getName();
        AddDeviceBiz.getInstance().setDevice(device);
        AddDeviceBiz.getInstance().startAddDevice(getApplicationContext(), new IAddDeviceListener() {
            @Override
            public void onPreCheck(boolean success, DCErrorCode dcErrorCode) {
                // A failed pre-check ends the round as failed; on success nothing happens here and
                // the run goes on to onProvisionPrepare.
                if (!success) {
                    endRound(false);
                }
            }

            @Override
            public void onProvisionPrepare(int prepareType) {
                // Hands over the Wi-Fi name, the password and the time limit once the add-device
                // run asks for them.
                AddDeviceBiz.getInstance().toggleProvision(ssid, password, TIMEOUT_SECONDS);
            }

            @Override
            public void onProvisioning() {
            }

            @Override
            public void onProvisionStatus(ProvisionStatus provisionStatus) {
            }

            @Override
            public void onProvisionedResult(boolean success, DeviceInfo deviceInfo, DCErrorCode dcErrorCode) {
                endRound(success);
            }
        });
    }

    public void endRound(final boolean success) {
        // Posting to the UI thread keeps the counters, the result view and the start of the next
        // round on one thread, whatever thread the callback came on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stops the finished run before the next one starts, so each round begins with a
                // new add-device run.
                AddDeviceBiz.getInstance().stopAddDevice();
                if (success) {
                    succeeded++;
                } else {
                    failed++;
                }
                nextRound();
            }
        });
    }

    public void showProgress() {
        // The format string receives round, rounds, succeeded and failed, in that order.
        resultView.setText(getString(R.string.debug_distribution_result, round, rounds, succeeded, failed));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a provisioning run that is still going when the page is destroyed.
        if (running) {
            AddDeviceBiz.getInstance().stopAddDevice();
            running = false;
        }
    }
}
