package com.aliyun.iot.meshscene.bone;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.aliyun.iot.ilop.page.device.R;

/**
 * Asks the user to wake the multi-key switch (press a key) before the scene is sent to it; the send
 * starts when the user confirms.
 */
public class ManyKeySwitchActiveDialog extends AlertDialog {

    public ManyKeySwitchActiveDialog(Context context, final View.OnClickListener onConfirm) {
        super(context);
        setMessage(context.getString(R.string.mesh_switch_active_tips));
        setButton(BUTTON_NEGATIVE, context.getString(R.string.component_cancel), (DialogInterface.OnClickListener) null);
        setButton(BUTTON_POSITIVE, context.getString(R.string.component_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onConfirm != null) {
                    onConfirm.onClick(getButton(BUTTON_POSITIVE));
                }
            }
        });
    }
}
