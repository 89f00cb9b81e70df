package com.aliyun.iot.ilop.page.scene.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import androidx.appcompat.app.AppCompatActivity;
import com.aliyun.iot.ilop.scene.R;

/**
 * An activity of scene pages: one container, with the pages one over the other in mAFragmentManager.
 * The back key goes to the top page first, then closes it, and closes the activity on the first page.
 */
public class SceneBaseActivity extends AppCompatActivity {
    public SceneFragmentManager mAFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scene_activity_base);
        mAFragmentManager = new SceneFragmentManager(this, R.id.scene_fragment_container);
    }

    @Override
    public void onBackPressed() {
        Fragment page = mAFragmentManager.getCurrentPage();
        if (page instanceof SceneBaseFragment && ((SceneBaseFragment) page).onBack()) {
            return;
        }
        if (!mAFragmentManager.back()) {
            super.onBackPressed();
        }
    }
}
