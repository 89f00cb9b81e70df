package com.aliyun.iot.ilop.page.scene.create.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aliyun.iot.ilop.page.scene.SceneTab;
import com.aliyun.iot.ilop.page.scene.create.SceneBaseCreateActivity;
import com.aliyun.iot.ilop.page.scene.intelligence.IntelligenceFragment;
import com.aliyun.iot.ilop.scene.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import cloudstandin.CloudStandIn;

/**
 * The scene tab's add button (from the program's start, signed in) opens the create page; saving a scene with no task
 * is refused there and nothing is sent.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CreateSceneFragmentTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start(new String(Files.readAllBytes(Paths.get(CloudStandIn.SEED_FILE)), StandardCharsets.UTF_8), 0);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void theAddButtonOpensTheCreatePageWhichRefusesASceneWithoutTasks() throws Exception {
        IntelligenceFragment tab = SceneTab.open();
        waitFor(() -> tab.adapter.getItemCount() > 0);
        tab.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        tab.recyclerView.layout(0, 0, 1080, 1920);
        tab.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.intelligence_head_add).performClick();

        Intent opened = SceneTab.started(tab.getActivity());
        assertEquals(SceneBaseCreateActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra(SceneBaseCreateActivity.CREATE_TYPE_KEY, 0));
        SceneBaseCreateActivity create = Robolectric.buildActivity(SceneBaseCreateActivity.class, opened).setup().get();
        CreateSceneFragment page = (CreateSceneFragment) create.mAFragmentManager.getCurrentPage();

        int scenes = cloud.state().getAsJsonArray("scenes").size();
        // the home's dialogs (its upgrade offer) stay as they were: no name dialog opens
        Dialog shown = ShadowDialog.getLatestDialog();
        find(page.topbar, page.getString(R.string.component_save)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page.getString(R.string.scene_create_scene_save_no_action_tips), ShadowToast.getTextOfLatestToast());
        assertSame(shown, ShadowDialog.getLatestDialog());
        assertEquals(scenes, cloud.state().getAsJsonArray("scenes").size());
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper (the cloud's answers are posted there) until the condition holds. */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
