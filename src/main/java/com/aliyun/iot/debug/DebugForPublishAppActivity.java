/*
 * Lets a debug user pick the product scope and the bone environment from two radio groups, then
 * restart the app through a logout. onResume reads the stored settings from GlobalConfig, checks
 * the matching radio buttons, and snapshots the checked ids into oldIndex and a copy in newIndex.
 * Bone changes write the new value to Env and record the checked id in newIndex[2]. The restart
 * button is shown only while newIndex differs from that snapshot. Product changes are applied to
 * IoTSmart at once and never touch newIndex.
 */
package com.aliyun.iot.debug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.IoTSmart;
import com.aliyun.iot.aep.sdk.framework.config.GlobalConfig;
import com.aliyun.iot.ilop.BaseWithLogoutActivity;
import com.aliyun.iot.ilop.component.R;

import java.util.Arrays;

public class DebugForPublishAppActivity extends BaseWithLogoutActivity {
    public static final String TAG = "DebugTag";

    /**
     * Checked radio ids from the last resume: slot 0 is the product group and slot 2 is the bone
     * group. Slot 1 is never written, so it stays 0 in both arrays.
     */
    public int[] oldIndex = new int[3];
    public int[] newIndex = new int[3];

    public TextView restartButton;
    public Env mEnv;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEnv       = Env.getInstance();
        setContentView(R.layout.activity_environment_for_debug);
        restartButton = findViewById(R.id.button_restart);
        restartButton.setOnClickListener(this::onRestartClicked);

        RadioGroup mProduct = findViewById(R.id.radio_group_product);
        RadioGroup mBone   = findViewById(R.id.radio_group_bone);

        // Only the two known ids change the scope. Any other checked id, including -1 when the
        // group is cleared, leaves the scope unchanged.
        mProduct.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.product_dev) {
                IoTSmart.setProductScope("product_scope_all");
            } else if (checkedId == R.id.product_online) {
                IoTSmart.setProductScope("product_scope_published");
            }
        });
        mBone.setOnCheckedChangeListener(this::onBoneEnvChanged);
    }

    @Override
    public void onResume() {
        super.onResume();
        IoTSmart.InitConfig initConfig = GlobalConfig.getInstance().getInitConfig();
        RadioGroup mProduct = findViewById(R.id.radio_group_product);
        RadioGroup mBone   = findViewById(R.id.radio_group_bone);

        // A stored scope matching neither string leaves the product group as it was and only logs
        // the product environment.
        if ("product_scope_all".equals(GlobalConfig.getInstance().getProductScope())) {
            mProduct.check(R.id.product_dev);
        } else if ("product_scope_published".equals(GlobalConfig.getInstance().getProductScope())) {
            mProduct.check(R.id.product_online);
        } else {
            Log.d(TAG, "product: " + initConfig.getProductEnv());
        }

        // Because the listener was attached in onCreate, check() here fires onBoneEnvChanged when
        // the id changes. That call writes Env and newIndex before the snapshot below is taken.
        if ("test".equalsIgnoreCase(GlobalConfig.getInstance().getBoneEnv())) {
            mBone.check(R.id.bone_test);
        } else if ("release".equalsIgnoreCase(GlobalConfig.getInstance().getBoneEnv())) {
            mBone.check(R.id.bone_release);
        } else {
            Log.d(TAG, "bone: " + GlobalConfig.getInstance().getBoneEnv());
        }

        oldIndex[0] = mProduct.getCheckedRadioButtonId();
        oldIndex[2] = mBone.getCheckedRadioButtonId();
        // The clone runs after the programmatic checks, so any newIndex writes they caused are
        // discarded. It also gives newIndex its own array; sharing oldIndex would make
        // Arrays.equals always true and hide the button.
        newIndex = oldIndex.clone();
        toggleRestartButton();
    }

    private void onBoneEnvChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.bone_test) {
            mEnv.setBoneEnv("test");
        } else if (checkedId == R.id.bone_release) {
            mEnv.setBoneEnv("release");
        }
        // Example: oldIndex[2] holds bone_test's id. Picking bone_release stores a different id,
        // so the button appears. Picking bone_test again makes the arrays equal and hides it.
        newIndex[2] = checkedId;
        toggleRestartButton();
    }

    private void onRestartClicked(View view) {
        logoutAndQuit("enableDebug");
    }

    public static void show(@NonNull Context context) {
        Intent intent = new Intent(context, DebugForPublishAppActivity.class);
        // NEW_TASK allows a non-Activity context, such as an Application, to start this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // disable animation
            activity.overridePendingTransition(0, 0);
        }
    }

    private void toggleRestartButton() {
        ALog.d(TAG, "app: " + mEnv.getProductEnv() + ", api: " + mEnv.getApiEnv() + ", bone: " + mEnv.getBoneEnv());
        // Arrays.equals compares element by element, so all three slots must match to hide the
        // button.
        if (Arrays.equals(newIndex, oldIndex)) {
            restartButton.setVisibility(View.GONE);
        } else {
            restartButton.setVisibility(View.VISIBLE);
        }
    }
}
