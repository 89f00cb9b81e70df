package com.aliyun.iotx.linkvisual.page.ipc;

import android.view.View;
import android.widget.RelativeLayout;

import com.aliyun.iotx.linkvisual.page.ipc.bean.VideoInfo;

import java.util.List;

public abstract class BaseVideoPlayFragment extends BaseIpcFragment {

    public abstract PlayerControl createPlayer();

    public abstract void attachPlayerView(RelativeLayout layout);

    public abstract void initSubclassViews(View view);

    public abstract void onGestureFullscreen(boolean action);

    public abstract void addVideoInfos(List<VideoInfo> videos);

    public abstract void playSegment(int pageChannelNo, int streamType, long startTimeSeconds);

    public abstract void playFile(String fileName);

    public abstract void loadFileInfo(String date);

    public abstract void loadDayVideos(long selectedDay);

    public abstract void onControlsHidden();
}
