/*
 * Confirms a successful switch bind or scene send and leaves the flow. The int extra TYPE_KEY
 * chooses the texts. A value of 1 shows the bind-saved title and content with a nav back button.
 * Any other value, including a missing extra, shows the scene-sent texts and hides that button.
 * Local scene records are cleared on create.
 */
package com.aliyun.iot.ilop.page.device.mesh.scene.send;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.ilop.page.device.R;
import com.aliyun.iot.ilop.page.device.mesh.MeshScenesLocalDataManage;
import com.aliyun.iot.ilop.page.device.mesh.data.SendResultBean;
import com.aliyun.iot.link.ui.component.nav.UINavigationBar;

import de.greenrobot.event.EventBus;

/**
 * 发送场景到设备成功时的界面
 */
public class SendSuccessActivity extends BaseActivity {
    public UINavigationBar top_bar;

    public int type;//绑定开关 1，发送场景 2

    public static final String TYPE_KEY = "TYPE_KEY";//type 用于区分是绑定开关成功还是发送场景成功

    public static final int TYPE_SUCCESS_BIND = 1;//绑定开关成功

    public static final int TYPE_SUCCESS_DEVCIE = 2;//发送场景成功

    public static final String HEAD_TITLE_KEY = "head_title";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actviity_send_task_to_device_success_layout);
        setAppBarColorWhite();
        findViewById(R.id.send_task_to_device_success_ok).setOnClickListener(this::onOkClicked);
        type = getIntent().getIntExtra(TYPE_KEY,0);
        MeshScenesLocalDataManage.getInstance().clear();//清除场景不做记录
        TextView content_tv = findViewById(R.id.content_tv);
        top_bar = findViewById(R.id.top_bar);
        top_bar.setTitle(getString((type == TYPE_SUCCESS_BIND)?R.string.mesh_scenes_device_synchronous:R.string.mesh_scenes_pre_sent_task_to_device_success_title));
        content_tv.setText(
                getString((type == TYPE_SUCCESS_BIND)?R.string.mesh_scenes_setting_save_success:R.string.mesh_scenes_pre_sent_task_to_device_success_tips));
        top_bar.setNavigationBackAction(this::onNavBackClicked);
        // The nav back action is set for both types but shown only for type 1.
        top_bar.setDisplayNavBackEnabled(type == TYPE_SUCCESS_BIND);
    }

    private void onOkClicked(View v) {
        back();
    }

    private void onNavBackClicked(View v) {
        back();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * 返回到发送场景页
     */
    private void back(){
        // OK, nav back and system back all end here. Type 1 only closes the page; any other type
        // first posts a code-200 SendResultBean.
        if (type == TYPE_SUCCESS_BIND)//绑定开关
            finish();
        else {
            SendResultBean sendResultBean = new SendResultBean();
            sendResultBean.setCode(200);
            EventBus.getDefault().post(sendResultBean);//如果激活成功，发送事件通知场景更新界面
            finish();
        }
    }
}
