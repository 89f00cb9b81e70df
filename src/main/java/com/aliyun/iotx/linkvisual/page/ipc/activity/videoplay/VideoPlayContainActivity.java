/*
 * Holds two playback fragments, alarm recordings and card recordings, behind header tabs and shows
 * one of them at a time in fl_contain. checkArguments reads the launch extras, picks the starting
 * tab and builds both fragments before initViews shows one. Choosing a tab maps its text back to
 * an index and switches fragments. Back and window focus events go to the shown fragment, and
 * enterFullScreen and exitFullScreen toggle the header, the orientation, the status bar tint and
 * the top padding.
 */
package com.aliyun.iotx.linkvisual.page.ipc.activity.videoplay;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.aliyun.iotx.linkvisual.page.ipc.BaseIpcActivity;
import com.aliyun.iotx.linkvisual.page.ipc.BaseVideoPlayFragment;
import com.aliyun.iotx.linkvisual.page.ipc.CardVideoPlayFragment;
import com.aliyun.iotx.linkvisual.page.ipc.RecordVideoPlayFragment;
import com.aliyun.iotx.linkvisual.page.ipc.R;
import com.aliyun.iotx.linkvisual.page.ipc.RefreshCallback;
import com.aliyun.iotx.linkvisual.page.ipc.StatusBarTintManager;
import com.aliyun.iotx.linkvisual.page.ipc.StatusBarUtils;
import com.aliyun.iotx.linkvisual.page.ipc.ViewVisibilityUtils;
import com.google.android.material.tabs.TabLayout;

/**
 * 视频播放的容器类，提供tab切换，例如卡片录像和报警录像间的切换
 *
 */
public class VideoPlayContainActivity extends BaseIpcActivity implements RefreshCallback, TabLayout.OnTabSelectedListener {
    /**
     * Index into tabTitles and tabFragments, which are parallel: 0 is alarm video, 1 is card
     * video.
     */
    public int selectedTab;
    /**
     * launchAlarmVideo passes 1002 and launchCardVideo passes 1003.
     */
    public int videoType;
    public TabLayout tabLayout;
    public String[] tabTitles;
    public BaseVideoPlayFragment[] tabFragments;
    /**
     * Set only when the header's vs view is a LinearLayout; otherwise both getters return null.
     */
    public TextView dateText;
    public ImageView calendarFlag;
    public StatusBarTintManager fullScreenController;

    /**
     * 启动该页面，打开录像回放
     *
     * @param context
     * @param iotId
     */
    public static void launch(Context context, String iotId, boolean isTest, int videoType) {
        // Only the context is checked; iotId is passed through even when empty.
        if (null == context) {
            return;
        }
        Intent intent = new Intent(context, VideoPlayContainActivity.class);
        intent.putExtra("videoType", videoType);
        intent.putExtra("iotId", iotId);
        intent.putExtra("isTest", isTest);
        context.startActivity(intent);
    }

    /**
     * 启动该页面，并打开告警回放
     *
     * @param context
     * @param iotId
     */
    public static void launchAlarmVideo(Context context, String iotId, boolean isTest) {
        launch(context, iotId, isTest, 1002);
    }


    /**
     * 启动该页面，并打开卡片录像回放
     *
     * @param context
     * @param iotId
     */
    public static void launchCardVideo(Context context, String iotId, boolean isTest) {
        launch(context, iotId, isTest, 1003);
    }


    @Override
    public boolean checkArguments(Bundle bundle) {
        videoType = bundle.getInt("videoType");
        // Example: launchCardVideo passes 1003, giving tab 1 (card video); 1002 or any other value
        // gives tab 0 (alarm video).
        selectedTab = (videoType == 1003 ? 1 : 0);
        tabTitles = new String[]{
                getString(R.string.ipc_video_alarm),
                getString(R.string.ipc_main_card_video)
        };
        // Both fragments are built up front from the same iotId and isTest, so switching tabs
        // reuses these two instances.
        tabFragments = new BaseVideoPlayFragment[]{
                RecordVideoPlayFragment.newInstance(bundle.getString("iotId"), bundle.getBoolean("isTest")),
                CardVideoPlayFragment.newInstance(bundle.getString("iotId"), bundle.getBoolean("isTest"))
        };
        return super.checkArguments(bundle);
    }

    @Override
    public void initViews() {
        super.initViews();
        initHeader();
        // Needs checkArguments to have filled tabFragments and selectedTab first.
        switchFragment(R.id.fl_contain, tabFragments[selectedTab]);
        // The controller is kept so exitFullScreen and enterFullScreen can switch the status bar
        // tint on and off.
        fullScreenController = StatusBarUtils.applyTint(true, this, getWindow());
    }

    @Override
    public void initHeader() {
        super.initHeader();
        View view = header.getVsView();
        // The kind of vs view decides the header: a TabLayout gets one tab per title, and a
        // LinearLayout supplies the date widgets.
        if (view instanceof TabLayout) {
            tabLayout = (TabLayout) view;
            tabLayout.setSelectedTabIndicatorColor(Color.WHITE);
            tabLayout.setTabTextColors(Color.GRAY, Color.WHITE);
            for (int index = 0; index < tabTitles.length; index++) {
                // The selected flag marks the starting tab; the listener is added only after the
                // loop, so this initial selection does not trigger onTabSelected and a second
                // fragment switch.
                tabLayout.addTab(tabLayout.newTab().setText(tabTitles[index]), index == selectedTab);
            }
            tabLayout.addOnTabSelectedListener(this);
        } else if (view instanceof LinearLayout) {
            dateText = (TextView) view.findViewById(R.id.tv_date);
            calendarFlag = (ImageView) view.findViewById(R.id.iv_calendar_flag);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ipc_activity_video_play_contain;
    }

    @Override
    public void exitFullScreen() {
        ViewVisibilityUtils.show(header);
        // Back in portrait, tint is re-enabled and the content root is padded by the status bar
        // height so it sits below the bar.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // If applyTint returned null, the header and orientation still change but tint and padding
        // are left alone.
        if (null != fullScreenController) {
            fullScreenController.setEnabled(true);
            ((FrameLayout) activeActivity.findViewById(android.R.id.content)).getChildAt(0)
                    .setPadding(0, StatusBarUtils.getStatusBarHeight(activeActivity), 0, 0);
        }
    }

    public TextView getDateText() {
        return dateText;
    }

    public ImageView getCalendarFlag() {
        return calendarFlag;
    }

    @Override
    public void enterFullScreen() {
        ViewVisibilityUtils.hide(header);
        // Landscape with tint off and zero padding lets the video use the whole screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        if (null != fullScreenController) {
            fullScreenController.setEnabled(false);
            ((FrameLayout) activeActivity.findViewById(android.R.id.content)).getChildAt(0)
                    .setPadding(0, 0, 0, 0);
        }
    }

    /**
     * 传递back事件
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_contain);
        // A video fragment gets the back event first, and the page handles it only when the
        // fragment returns false.
        if (fragment instanceof BaseVideoPlayFragment) {
            if (!((BaseVideoPlayFragment) fragment).onBackPressedHandled()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        String title = tab.getText().toString();
        // Tabs are matched by text, so with two equal titles the first index wins, and an unknown
        // text leaves the fragment unchanged.
        for (int index = 0; index < tabTitles.length; index++) {
            if (tabTitles[index].equals(title)) {
                selectedTab = index;
                switchFragment(R.id.fl_contain, tabFragments[index]);
                return;
            }
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * 传递窗口焦点改变事件
     *
     * @param hasFocus
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Fragment fragment = getCurrentFragment();
        // Only a BaseVideoPlayFragment receives the focus change.
        if (fragment instanceof BaseVideoPlayFragment) {
            ((BaseVideoPlayFragment) fragment).onWindowFocusChanged(hasFocus);
        }
    }
}
