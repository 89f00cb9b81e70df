/*
 * Edits the text of a message action. When an SmsAction is being edited, its text is loaded into
 * the box. save() trims the input, refuses it when empty, and returns a new action with uri
 * "action/mq/send" to the first page through finishWithTca.
 */
package com.aliyun.iot.ilop.page.scene.action.sms;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.aliyun.iot.ilop.page.scene.condition.SceneBaseTcaFragment;
import com.aliyun.iot.ilop.page.scene.data.scene.SmsAction;
import com.aliyun.iot.ilop.scene.R;

/**
 * The message an automation sends to the account: an empty message is refused.
 */
public class SendMessageFragment extends SceneBaseTcaFragment {
    public EditText messageEditText;

    @Override
    public int getLayoutId() {
        return R.layout.scene_fragment_send_message;
    }

    @Override
    public void initView(View rootView) {
        getTopBar().setTitle(R.string.scene_send_custom_message);
        messageEditText = rootView.findViewById(R.id.scene_message_text);
        // Null when the flow adds a new message or the passed TCA is another kind, so the box
        // starts empty.
        SmsAction edited = (SmsAction) getTransferredTcaData(SmsAction.class);
        if (edited != null) {
            messageEditText.setText(edited.message);
        }
        rootView.findViewById(R.id.scene_message_save).setOnClickListener(v -> save());
    }

    public void save() {
        // Trimming first means input of only spaces counts as empty: "   " becomes "" and is
        // refused.
        String message = messageEditText.getText().toString().trim();
        if (TextUtils.isEmpty(message)) {
            showToast(getString(R.string.scene_input_cannot_be_empty));
            return;
        }
        SmsAction action = new SmsAction();
        action.setUri("action/mq/send");
        action.message = message;
        finishWithTca(action);
    }
}
