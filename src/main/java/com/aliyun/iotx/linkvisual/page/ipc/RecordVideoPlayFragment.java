/*
 * Plays cloud recordings for a day through IpcHlsPlayer, shown in an ExoPlayer PlayerView.
 * loadFileInfo asks for a month's record flags and highlights the calendar. loadDayVideos pages
 * through the day's record files via queryDayVideosPage and requestVideoList, turning each file
 * into a VideoInfo that is merged into videoInfos; addVideoInfos keeps that list sorted newest
 * first. Files play by name through playFile, and fullscreen gestures step to the previous or next
 * file. isForeground is set when the controls hide and cleared when a video is ready, and while it
 * is set togglePlayPause replays instead; createPlayer must run before attachPlayerView.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iotx.linkvisual.api.IPCManager;
import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnErrorListener;
import com.aliyun.iotx.linkvisual.page.ipc.bean.VideoInfo;
import com.google.android.exoplayer2.ui.PlayerView;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecordVideoPlayFragment extends BaseVideoPlayFragment {

    public boolean isForeground;
    public boolean isDestroyed;

    public IpcHlsPlayer exoPlayer;
    public PlayerView playerView;

    public ExecutorService executor;

    public int videoType = 1002;

    /**
     * A reply of exactly 500 files counts as a full page and asks for the next page.
     */
    public final int pageSize = 500;
    public int startIndex = 0;
    /**
     * Used as the page cap: only pages 0, 1 and 2 are fetched, so at most 1500 files per day.
     */
    public final int maxRetries = 3;
    /**
     * Returned by the ruler's touch listener, where true consumes touches so the ruler cannot be
     * dragged; it is cleared in initListeners and again once a day's list finishes loading.
     */
    public boolean touchLocked = false;

    public static RecordVideoPlayFragment newInstance(String id, boolean isTest) {
        Bundle args = new Bundle();
        args.putString("iotId", id);
        args.putBoolean("isTest", isTest);
        // Read back in handleArguments into videoType, which then tags every VideoInfo.
        args.putInt("type", 1002);
        RecordVideoPlayFragment fragment = new RecordVideoPlayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initListeners() {
        super.initListeners();
        touchLocked = false;
    }

    @Override
    public void togglePlayPause() {
        // Once the controls were hidden and isForeground set, the play/pause action replays the
        // video instead.
        if (isForeground) {
            replayVideo();
        } else {
            super.togglePlayPause();
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void initTimeRuler() {
        super.initTimeRuler();
        timeRuleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return touchLocked;
            }
        });
    }

    @Override
    public void addVideoInfos(List<VideoInfo> videos) {
        super.addVideoInfos(videos);

        // Sorted descending by begin time, so index 0 holds the latest start; hideBottomButtons
        // treats index 0 specially.
        Collections.sort(videoInfos, new Comparator<VideoInfo>() {
            @Override
            public int compare(VideoInfo o1, VideoInfo o2) {
                // 降序排序。
                return -Long.compare(Long.parseLong(o1.beginTime), Long.parseLong(o2.beginTime));
            }
        });
    }

    @Override
    public void initSubclassViews(View view) {

    }

    @Override
    public void onVideoReady() {
        super.onVideoReady();
        // Clearing the flag lets togglePlayPause fall back to the base pause and resume.
        isForeground = false;
    }

    @Override
    public void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);
        videoType = arguments.getInt("type");
        // A new single-thread executor is created every time arguments are handled.
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public PlayerControl createPlayer() {
        exoPlayer = new IpcHlsPlayer(getContext().getApplicationContext());
        exoPlayer.setOnErrorListener(new OnErrorListener() {

            @Override
            public void onError(PlayerException PlayerException) {
                ALog.e("BaseVideoPlayFragment", "PlayerException: " + PlayerException.getCode() + "\t " + PlayerException.getMessage());
                // Playback state is reset first: code 6 shows the offline tip, 7 or 8 show the
                // cloud-not-connected view, and any other code only resets.
                resetPlaybackState(false);

                int code = PlayerException.getCode();
                if (6 == code) {
                    showOfflineTip();
                } else if (8 == code || 7 == code) {
                    showCloudNotConnected();
                }
            }
        });
        return exoPlayer;
    }

    @Override
    public void attachPlayerView(RelativeLayout layout) {
        // The layout is inflated without a parent and added at index 0, under the other overlays;
        // the PlayerView is bound to the ExoPlayer inside exoPlayer.
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.ipc_include_video_exoplayer, null);
        playerView = (PlayerView) itemView.findViewById(R.id.playerview);
        layout.addView(itemView, 0);
        playerView.setPlayer(exoPlayer.getExoPlayer());
    }

    @Override
    public void onGestureFullscreen(boolean action) {
        boolean isLandscape = ScreenHelper.isLandscape(getResources());
        // action false plays the file from playPrevious when hasPreviousVideo is true; action true
        // plays the one from playNext when hasNextVideo is true. Otherwise a no-more toast is
        // shown.
        if (!action) {
            if (hasPreviousVideo()) {
                playFile(playPrevious(isLandscape));
                showToastRes(R.string.ipc_video_cloud_fullscreen_playnext_already_hint);
            } else {
                showToastRes(R.string.ipc_video_cloud_fullscreen_no_more_hint);
            }
        } else {
            if (hasNextVideo()) {
                playFile(playNext(isLandscape));
                showToastRes(R.string.ipc_video_cloud_fullscreen_playpre_already_hint);
            } else {
                showToastRes(R.string.ipc_video_cloud_fullscreen_no_more_hint);
            }
        }
    }

    @Override
    public void hideBottomButtons() {
        // In landscape this only shows a toast: no-more when the current index is 0, the play-next
        // hint otherwise. Portrait hides the base buttons and, by the same test, hides or shows
        // the play-next control.
        if (ScreenHelper.isLandscape(getResources())) {
            int currentIdx = getCurrentIndex();
            if (currentIdx == 0) {
                showToastRes(R.string.ipc_video_cloud_fullscreen_no_more_hint);
            } else {
                showToastRes(R.string.ipc_video_cloud_fullscreen_playnext_hint);
            }
        } else {
            int currentIdx = getCurrentIndex();
            if (currentIdx == 0) {
                super.hideBottomButtons();
                hidePlayNext();
            } else {
                super.hideBottomButtons();
                showPlayNext();
            }
        }
    }

    @Override
    public void onControlsHidden() {
        super.onControlsHidden();
        isForeground = true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Entering landscape shows the play-next hint when there is more than one recording;
        // returning to portrait while isForeground is set runs hideBottomButtons again.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (videoInfos.size() > 1) {
                showToastRes(R.string.ipc_video_cloud_fullscreen_playnext_hint);
            }
            showBottomButtons();
        } else {
            if (isForeground) {
                hideBottomButtons();
            }
        }
    }

    @Override
    public void playFile(String path) {
        // The current stream is stopped before the source switches to the named file, and prepare
        // follows.
        stopPlayer();
        exoPlayer.setDataSourceByIPCRecordFileName(this.iotId, path);
        exoPlayer.prepare();
    }

    @Override
    public void playSegment(int pageChannelNo, int streamType, long startTimeSeconds) {

    }

    @Override
    public void loadFileInfo(final String date) {
        // Failures are ignored. On a 200 with non-blank data, recordFlags is read directly from an
        // org.json JSONObject, or by parsing the data's string with fastjson. It is passed on only
        // when every character is '0' or '1', e.g. "0110".
        IPCManager.getInstance().getDevice(this.iotId).queryMonthVideos(date, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
            }

            @Override
            public void onResponse(IoTRequest iotRequest, IoTResponse response) {
                if (response.getCode() == 200 && response.getData() != null && !StringUtils2.isBlank(response.getData().toString())) {
                    ALog.i("BaseVideoPlayFragment", "查询月录像成功，data:" + response.getData());
                    Object data = response.getData();
                    String dataString;
                    if (data instanceof JSONObject) {
                        dataString = ((JSONObject) data).optString("recordFlags");
                    } else {
                        com.alibaba.fastjson.JSONObject dataJson = JSON.parseObject(String.valueOf(data));
                        dataString = dataJson.getString("recordFlags");
                    }

                    if (!StringUtils2.isBlank(dataString) && dataString.matches("[0-1]+")) {
                        updateCalendarHighlight(date, dataString.toCharArray());
                    }
                }
            }
        });
    }

    @Override
    public void loadDayVideos(long selectedDay) {
        // The whole day in seconds, cast to int for the query: [D, D+86399], starting at page 0.
        queryDayVideosPage(selectedDay, (int) selectedDay, (int) (selectedDay + 86400 - 1), 0, pageSize, startIndex);
    }

    private void queryDayVideosPage(final long selectedDay, final int startTime, final int endTime, final int pageNo, final int pageSize, final int startIndex) {
        long time = calendarView.getSelectedDate().getTime() / 1000;
        if (time != selectedDay) {
            return;
        }

        requestVideoList(selectedDay, startTime, endTime, pageNo, pageSize, startIndex, true);
    }

    /**
     * Fetches one page. A non-200 code, null data, or data that is not an org.json JSONObject
     * re-issues the same request once with retry false. Later pages go back through
     * queryDayVideosPage, which checks the selected day again before sending.
     */
    private void requestVideoList(final long selectedDay, final int startTime, final int endTime, final int pageNo, final int pageSize, final int startIndex, final boolean retry) {
        int queryType = 1;
        IPCManager.getInstance().getDevice(this.iotId).queryVideoLst(startIndex, startTime, endTime, queryType, pageNo, pageSize, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest iotRequest, Exception e) {
                // A failed request is only logged; there is no retry and no view.
                ALog.d("BaseVideoPlayFragment", "onFailure");
            }

            @Override
            public void onResponse(IoTRequest iotRequest, IoTResponse ioTResponse) {
                ALog.d("BaseVideoPlayFragment", "onResponse");

                if (isInvalid()) {
                    return;
                }

                // The reply can arrive after another day was selected, and it is then dropped.
                long time = calendarView.getSelectedDate().getTime() / 1000;
                if (time != selectedDay) {
                    return;
                }

                if (ioTResponse.getCode() != 200) {
                    if (retry) {
                        requestVideoList(selectedDay, startTime, endTime, pageNo, pageSize, startIndex, false);
                    }
                    return;
                }

                Object dataObj = ioTResponse.getData();
                if (dataObj == null) {
                    if (retry) {
                        requestVideoList(selectedDay, startTime, endTime, pageNo, pageSize, startIndex, false);
                    }
                    return;
                }

                if (!(dataObj instanceof JSONObject)) {
                    if (retry) {
                        requestVideoList(selectedDay, startTime, endTime, pageNo, pageSize, startIndex, false);
                    }
                    return;
                }

                JSONObject data = (JSONObject) dataObj;
                try {
                    if (calendarView.getSelectedDate().getTime() / 1000 != selectedDay) {
                        return;
                    }

                    JSONArray list = data.getJSONArray("recordFileList");
                    if (null != list) {
                        List<VideoInfo> videoInfoList = new LinkedList<>();
                        for (int i = 0; i < list.length(); ++i) {
                            JSONObject item = list.getJSONObject(i);
                            VideoInfo videoInfo = new VideoInfo();
                            // Entries missing fileName, beginTime or endTime are skipped. Times
                            // arrive as formatted text and TimeUtils turns them into timestamp
                            // strings, which the overlap test below parses.
                            if (item.has("fileName") && item.has("beginTime") && item.has("endTime")) {
                                videoInfo.fileName = item.getString("fileName");
                                videoInfo.beginTime = TimeUtils.toTimestamp(item.getString("beginTime"), "yyyy-MM-dd HH:mm:ss");
                                videoInfo.endTime = TimeUtils.toTimestamp(item.getString("endTime"), "yyyy-MM-dd HH:mm:ss");

                                if (item.has("streamType")) {
                                    videoInfo.streamType = item.getInt("streamType");
                                }
                                if (item.has("fileSize")) {
                                    videoInfo.fileSize = item.getInt("fileSize");
                                }
                                if (item.has("recordType")) {
                                    videoInfo.recordType = item.getInt("recordType");
                                }

                                videoInfo.iotId = iotId;
                                videoInfo.type = videoType;
                                videoInfo.dayTime = selectedDay;

                                if (calendarView.getSelectedDate().getTime() / 1000 != selectedDay) {
                                    return;
                                }

                                long videoBeginTime = Long.parseLong(videoInfo.beginTime);
                                long videoEndTime = Long.parseLong(videoInfo.endTime);
                                // Keeps files overlapping the window: for [1000, 1999], 900-1100
                                // is kept and 2000-2100 is dropped.
                                if (videoBeginTime < endTime && videoEndTime > startTime) {
                                    videoInfoList.add(videoInfo);
                                }
                            }
                        }

                        addVideoInfos(videoInfoList);

                        if (calendarView.getSelectedDate().getTime() / 1000 != selectedDay) {
                            return;
                        }

                        updateTimeRulerView();

                        // A short page with nothing collected in total means no recordings that
                        // day.
                        if (getVideoCount() == 0 && list.length() < pageSize) {
                            showNoVideo();
                            return;
                        }
                        // A full page asks for the next page until maxRetries pages have been
                        // read; e.g. when page 2 is full, nextPage 3 ends paging with a refresh. A
                        // short page refreshes only when something was collected.
                        if (list.length() == pageSize) {
                            int nextPage = pageNo + 1;
                            if (nextPage < maxRetries) {
                                queryDayVideosPage(selectedDay, startTime, endTime, nextPage, pageSize, startIndex);
                            } else {
                                refreshIfVisible();
                                touchLocked = false;
                            }
                        } else {
                            if (getVideoCount() > 0) {
                                refreshIfVisible();
                                touchLocked = false;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ALog.i("BaseVideoPlayFragment", e.toString());
                    // Any JSON or parse error in the reply shows the cloud-not-connected view.
                    showCloudNotConnected();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isDestroyed = false;
    }
}
