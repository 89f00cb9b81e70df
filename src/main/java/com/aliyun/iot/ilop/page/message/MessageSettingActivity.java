/*
 * Builds the message settings screen from three switch rows that share one row layout, plus a
 * clear-messages button. Each row gets its title, and its switch is wired by initItemView. The
 * switches keep one rule: turning on vibration or ringtone alerts turns off do-not-disturb, and
 * turning on do-not-disturb turns off both alerts. No switch state is loaded or saved here; the
 * listeners only log the new value and adjust the other switches.
 */
package com.aliyun.iot.ilop.page.message;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.page.message.base.viewcomponent.switchbutton.SwitchButton;

/**
 * 消息设置页面
 */
public class MessageSettingActivity extends BaseActivity implements View.OnClickListener{

    public static final String TAG = "MessageSettingActivity";


    //震动报警item
    public View mVibrationAlertItem;
    //响铃报警item
    public View mRingtoneAlertItem;
    //免打扰item
    public View mNodisturbItem;
    //清空消息按钮
    public TextView mClearMsgBtn;

    //震动报警switch按钮
    public SwitchButton mVibrationAlertSwitch;
    //响铃报警switch按钮
    public SwitchButton mRingtoneAlertSwitch;
    //免打扰item button
    public SwitchButton mNodisturbSwitch;

    /******************************
     *  Item view 初始化
     ******************************/
    private void initItemView(View itemView) {
        // All three rows use the same child ids for title and switch, so each row is told apart by
        // its own id; a view whose id matches none of the three branches is left untouched.
        int currItemId = itemView.getId();
        TextView itemTitle = (TextView) itemView.findViewById(R.id.messagesetting_itemview_title);
        SwitchButton switchButton = (SwitchButton) itemView.findViewById(R.id.messagesetting_itemview_switchbutton);
        if (currItemId == R.id.messagesetting_page_vibrationalalert_switchitem) {
            //TODO 初始化数据打开
            itemTitle.setText(R.string.message_setting_page_vibrationalalert_text);
            // Kept in a field so the do-not-disturb listener can uncheck it.
            mVibrationAlertSwitch = switchButton;
            mVibrationAlertSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean ischeck) {
                    ILog.d(TAG, "ischeck=" + ischeck);
                    // Only a switch turned on has an effect. Turning one off changes nothing, so
                    // the unchecking done by the other listeners does not set off a chain back.
                    if (ischeck) {
                        if (mNodisturbSwitch.isChecked()) {
                            mNodisturbSwitch.setChecked(false);
                        }
                    }
                }
            });
        } else if (currItemId == R.id.messagesetting_page_ringtonealert_switchitem) {
            //TODO 初始化数据打开
            mRingtoneAlertSwitch = switchButton;
            itemTitle.setText(R.string.message_setting_page_ringtonealert_text);
            mRingtoneAlertSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean ischeck) {
                    ILog.d(TAG, "ischeck=" + ischeck);
                    if (ischeck) {
                        if (mNodisturbSwitch.isChecked()) {
                            mNodisturbSwitch.setChecked(false);
                        }
                    }
                }
            });
        } else if (currItemId == R.id.messagesetting_page_nodisturb_switchitem) {
            //TODO 初始化数据打开
            mNodisturbSwitch = switchButton;
            itemTitle.setText(R.string.message_setting_page_nodisturb_text);
            mNodisturbSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean ischeck) {
                    ILog.d(TAG, "ischeck=" + ischeck);
                    // Example: with vibration and ringtone both on, turning do-not-disturb on sets
                    // both to off; turning do-not-disturb off again leaves them off.
                    if (ischeck) {
                        mRingtoneAlertSwitch.setChecked(false);
                        mVibrationAlertSwitch.setChecked(false);
                    }
                }
            });
        }
    }

    /**
     * All three rows must be initialised before any switch is toggled, because each listener reads
     * switch fields that only the other rows' initItemView calls set.
     */
    private void initview() {
        mVibrationAlertItem = findViewById(R.id.messagesetting_page_vibrationalalert_switchitem);
        mRingtoneAlertItem = findViewById(R.id.messagesetting_page_ringtonealert_switchitem);
        mNodisturbItem = findViewById(R.id.messagesetting_page_nodisturb_switchitem);

        // Each call both sets a title and stores that row's switch in its field, so the order
        // among these three calls does not matter.
        initItemView(mVibrationAlertItem);
        initItemView(mRingtoneAlertItem);
        initItemView(mNodisturbItem);

        // Clicks on the clear button go to onClick in this activity.
        mClearMsgBtn = findViewById(R.id.messagesetting_page_clearmsg);
        mClearMsgBtn.setOnClickListener(this);
    }

    /**************************************
     *  生命周期处理
     *************************************/
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initview, because its findViewById calls search this
        // content view.
        setContentView(R.layout.ilop_messagesetting_activity);
        initview();
    }

    @Override
    public void onClick(View v) {
         v.getId();
    }
}
