/*
 * React Native page that can open a device feedback dialog in two cases. One is loading reaching
 * Done while a stored test flag is set. The other is showError receiving one of four specific
 * error codes. feedback reads the device iotId and a product key from the launching intent and
 * passes them to FeedbackDialog.
 */
package com.aliyun.iot.ilop;

import com.aliyun.alink.alirn.launch.LoadingStatus;
import com.aliyun.alink.page.rn.RNActivity;
import com.aliyun.iot.aep.sdk.log.ALog;
import com.aliyun.iot.feedback.FeedbackDialog;
import com.aliyun.iot.utils.SpUtil;

import java.util.Objects;

public class CustomRnActivity extends RNActivity {

    @Override
    public void onLoadingStatusChanged(LoadingStatus status) {
        super.onLoadingStatusChanged(status);
        // The flag defaults to false, so normally a Done status never opens feedback.
        if (SpUtil.getBoolean(this, "test_bone_rendering_failed", false) && status == LoadingStatus.Done) {
            feedback();
        }
    }

    @Override
    public void showError(String errorCode) {
        super.showError(errorCode);
        // Objects.equals tolerates a null errorCode, which simply matches none of the four codes.
        if (
                Objects.equals("B40006", errorCode)
                        || Objects.equals("B40007", errorCode)
                        || Objects.equals("B40009", errorCode)
                        || Objects.equals("B40010", errorCode)
        ) {
            feedback();
        }
    }

    private void feedback() {
        ALog.d("Feedback", "rn activity");

        // If Intent is null we won't be able to set "iotId" or "productKey" for the feedback!
        if (this.getIntent() == null) {
            return;
        }

        String iotId = null;
        if (this.getIntent().hasExtra("iotId")) {
            iotId = this.getIntent().getStringExtra("iotId");
        } else {
            ALog.w("Feedback", "<-- This Activity's intent doesn't contain iotId -->");
            ALog.w("Feedback", "<-- Feedback popup won't show up! -->");
            // If we don't have iotId, don't feedback
            return;
        }

        String productKey = null;
        // "productKey" takes priority and "pk" is the fallback; if neither is present, null is
        // passed to the dialog.
        if (this.getIntent().hasExtra("productKey")) {
            productKey = this.getIntent().getStringExtra("productKey");
        } else if (this.getIntent().hasExtra("pk")){
            productKey = this.getIntent().getStringExtra("pk");
        }

        try {
            // If the dialog fails to open, the error is logged and not rethrown, so the error
            // screen shown by super stays in place.
            FeedbackDialog.display(this, 102, iotId, productKey);
        } catch (Exception e) {
            ALog.e("Feedback", "feedback()", e);
        }
    }
}
