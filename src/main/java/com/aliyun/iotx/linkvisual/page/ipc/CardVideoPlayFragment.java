/*
 * Plays back recordings stored on the device's card. createPlayer builds a VodPlayerImpl whose
 * error and completion listeners report back into the base fragment's UI, and attachPlayerView
 * gives that player a GLSurfaceView, so createPlayer must run before attachPlayerView.
 * loadDayVideos asks the device for the selected day's record list page by page through
 * queryCardVideoList and requestCardVideoList. Each entry becomes a VideoInfo whose times, less
 * dayTime, are offsets from the day start, and the entries are merged into videoInfos. Fullscreen
 * gestures then pick the next or previous segment relative to the time ruler. Each async step
 * rechecks that the calendar still shows the requested day and drops the result otherwise.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.SparseLongArray;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iotx.linkvisual.api.IPCManager;
import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnCompletionListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnErrorListener;
import com.aliyun.iotx.linkvisual.page.ipc.bean.VideoInfo;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CardVideoPlayFragment extends BaseVideoPlayFragment {
    public VodPlayerImpl player2;
    public GLSurfaceView surfaceView;

    /**
     * Copied into every VideoInfo built from the card list.
     */
    public int videoType = 1003;

    /**
     * A reply of exactly this many entries is treated as possibly incomplete and triggers a
     * follow-up query.
     */
    public final int pageSize = 10;
    public int startIndex = 0;

    public static CardVideoPlayFragment newInstance(String id, boolean isTest) {
        Bundle args = new Bundle();
        args.putString("iotId", id);
        args.putBoolean("isTest", isTest);
        CardVideoPlayFragment fragment = new CardVideoPlayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void handleArguments(Bundle arguments) {
        // Base arguments are read first, so the player type assigned here overrides whatever the
        // base set.
        super.handleArguments(arguments);
        // 卡录像回放使用的播放器类型
        playerType = 65346;
    }


    @Override
    public void attachPlayerView(RelativeLayout layout) {
        surfaceView = new GLSurfaceView(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        surfaceView.setLayoutParams(params);
        // Index 0 puts the surface first in the layout's child order, under the other overlays;
        // player2 must already exist from createPlayer.
        layout.addView(surfaceView, 0);
        player2.setSurfaceView(surfaceView);
    }

    @Override
    public PlayerControl createPlayer() {
        player2 = new VodPlayerImpl();
        player2.setOnErrorListener(new OnErrorListener() {

            @Override
            public void onError(PlayerException PlayerException) {
                ALog.d("BaseVideoPlayFragment", "PlayerException: " + PlayerException.getCode() + "\t " + PlayerException.getMessage());
                // Playback state is reset before an error view is chosen: code 6 shows the offline
                // view, 7 or 8 offer a reconnect, and any other code only resets.
                resetPlaybackState(false);

                int code = PlayerException.getCode();
                if (6 == code) {
                    showLiveOffline();
                } else if (8 == code || 7 == code) {
                    showReconnectRetry();
                }
            }
        });

        player2.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion() {
                ALog.w("BaseVideoPlayFragment", "onCompletion");
                // The end of playback runs the same teardown as onControlsHidden: ruler to the
                // end, player stopped, no-more-today shown.
                onControlsHidden();
            }
        });
        return player2;
    }

    @Override
    public void onGestureFullscreen(boolean action) {
        if (isInvalid()) {
            return;
        }

        boolean isLandscape = ScreenHelper.isLandscape(getResources());
        // action false moves forward to the first segment that starts after the ruler time; action
        // true moves back to the last segment that ended before it.
        if (!action) {
            VideoInfo info = bindBottomButtons();
            if (info != null) {
                // isLandscape becomes the flag in seekToVideoSegment: true jumps the ruler and
                // seeks, false only shows the replay cover at that offset.
                seekToVideoSegment(isLandscape, info);
                // Offset from the day start, e.g. beginTime D+3600 with dayTime D gives 3600 for
                // the time hint.
                long timeDiff = Long.parseLong(info.beginTime) - info.dayTime;
                showTimeHint((int) timeDiff);
                showToastRes(R.string.ipc_video_cloud_fullscreen_playnext_already_hint);
            } else {
                showToastRes(R.string.ipc_video_cloud_fullscreen_no_more_hint);
            }
        } else {
            VideoInfo info = isPlayerPlaying();
            if (info != null) {
                playVideoSegment(isLandscape, info);
                long timeDiff = Long.parseLong(info.beginTime) - info.dayTime;
                showTimeHint((int) timeDiff);
                showToastRes(R.string.ipc_video_cloud_fullscreen_playpre_already_hint);
            } else {
                showToastRes(R.string.ipc_video_cloud_fullscreen_no_more_hint);
            }
        }
    }

    /**
     * Walks videoInfos front to back, in the order set by addVideoInfos, and returns the first
     * segment whose start offset is later than the ruler's current time. It returns null when the
     * list is null or empty, or when no segment starts later. Example: with the ruler at 5000 and
     * segments starting at offsets 3000 and 7200, it returns the 7200 one.
     */
    private VideoInfo bindBottomButtons() {
        if(this.videoInfos != null && this.videoInfos.size() != 0) {
            long currentTime = timeRuleView.getCurrentTime();

            for(int i = 0; i < this.videoInfos.size(); ++i) {
                VideoInfo info =  videoInfos.get(i);
                long relativeStartTime = Long.parseLong(info.beginTime) - info.dayTime;
                if (relativeStartTime > currentTime) {
                    return info;
                }
            }

            return null;
        } else {
            return null;
        }
    }

    /**
     * Walks videoInfos from the back and returns the first segment found whose end offset is
     * earlier than the ruler time. A segment that still contains the current time is passed over.
     * Example: with the ruler at 5000 and segments ending at 4000 and 6000, it returns the 4000
     * one; with no list or no match it returns null.
     */
    private VideoInfo isPlayerPlaying() {
        if(this.videoInfos != null && this.videoInfos.size() != 0) {
            long currentTime = timeRuleView.getCurrentTime();

            for(int i = videoInfos.size() - 1; i >= 0; --i) {
                VideoInfo info =  videoInfos.get(i);
                long relativeEndTime = Long.parseLong(info.endTime) - info.dayTime;
                if (relativeEndTime < currentTime) {
                    return info;
                }
            }

            return null;
        } else {
            return null;
        }
    }

    @Override
    public void addVideoInfos(List<VideoInfo> videos) {
        super.addVideoInfos(videos);
        // The whole list is re-sorted by VideoInfo's natural order after each merge, because a
        // page can come back in either order (see isOrder below); both scans above depend on this
        // order.
        Collections.sort(videoInfos);
    }

    @Override
    public void initSubclassViews(View view) {

    }

    @Override
    public void playSegment(int pageChannelNo, int streamType, long startTimeSeconds) {
        // Seconds become milliseconds for the record-time source, e.g. 3600 becomes 3600000;
        // prepare is called only after the source is set.
        player2.setDataSourceByIPCRecordTime(iotId, pageChannelNo, streamType, true, 0, startTimeSeconds * 1000);
        player2.prepare();
    }

    @Override
    public void playFile(String fileName) {

    }

    /**
     * Shows the bottom buttons and stops current playback, then acts on the segment. A null
     * segment shows the no-video view. Otherwise, when useless is true, the ruler moves to the
     * segment's start offset and the player seeks there; when it is false, the replay cover is
     * shown at that offset. playVideoSegment below runs the same steps with showToolBar as the
     * flag.
     */
    public void seekToVideoSegment(boolean useless, VideoInfo videoInfo) {
        showBottomButtons();

        pausePlaybackAndStop();

        if (videoInfo == null) {
            showNoVideo();
        } else {
            long timeDiff = Long.parseLong(videoInfo.beginTime) - videoInfo.dayTime;
            if (useless) {
                timeRuleView.setCurrentTime((int) timeDiff);
                seekToTime((int) timeDiff);
            } else {
                showReplayCover((int) timeDiff);
            }
        }
    }

    public void playVideoSegment(boolean showToolBar, VideoInfo videoInfo) {
        showBottomButtons();

        pausePlaybackAndStop();

        if (videoInfo == null) {
            showNoVideo();
        } else {
            long timeDiff = Long.parseLong(videoInfo.beginTime) - videoInfo.dayTime;
            if (showToolBar) {
                timeRuleView.setCurrentTime((int) timeDiff);
                seekToTime((int) timeDiff);
            } else {
                showReplayCover((int) timeDiff);
            }
        }
    }

    @Override
    public void loadFileInfo(String date) {

    }

    @Override
    public void loadDayVideos(long selectedDay) {
        // Covers the whole day in seconds, from selectedDay to one second before the next day,
        // e.g. day D gives [D, D+86399].
        queryCardVideoList(selectedDay, selectedDay, selectedDay + 86400 - 1, pageSize, startIndex);
    }


    private void queryCardVideoList(final long selectedDay, final long startTime, final long endTime, final int pageSize, final int startIndex) {
        // The calendar date is in milliseconds; dividing by 1000 makes it comparable with
        // selectedDay, so a query for a day the user has already left is never sent.
        long time = calendarView.getSelectedDate().getTime() / 1000;
        if (time != selectedDay) {
            return;
        }

        ALog.i("BaseVideoPlayFragment", "getCardVideoList          startTime:" + startTime + "          endTime:" + endTime);
        requestCardVideoList(selectedDay, startTime, endTime, pageSize, startIndex, true);
    }

    /**
     * Sends one page request and handles its reply. retry is true on the first attempt, and any
     * recoverable failure re-issues the same request once with retry false, so each page is
     * requested at most twice. A full page whose order is known leads to a follow-up query,
     * through queryCardVideoList, for the part of the window not yet covered.
     */
    private void requestCardVideoList(final long selectedDay, final long startTime, final long endTime, final int pageSize, final int startIndex, final boolean retry) {
        IPCManager.getInstance().getDevice(this.iotId).queryCardTimeList(startTime, endTime, pageSize, 0, new IPanelCallback() {
            @Override
            public void onComplete(boolean success, Object response) {
                ALog.i("BaseVideoPlayFragment", "getCardVideoList          startTime:" + startTime + "          endTime:" + endTime + "    " + success + "  " +
                        "     response:" + (response != null ? String.valueOf(response) : "null"));

                // The reply can arrive after the fragment became invalid or after another day was
                // selected; both cases drop it.
                if (isInvalid()) {
                    return;
                }

                long time = calendarView.getSelectedDate().getTime() / 1000;
                if (time != selectedDay) {
                    return;
                }

                if (success) {
                    if (response != null && !String.valueOf(response).equals("")) {
                        String responseString = response.toString();
                        if (responseString == null || "".equals(responseString)) {
                            if (retry) {
                                requestCardVideoList(selectedDay, startTime, endTime, pageSize, startIndex, false);
                            }
                            return;
                        }
                        try {
                            JSONObject jsonObjectResponse = JSON.parseObject(responseString);
                            if (!jsonObjectResponse.containsKey("code")) {
                                if (retry) {
                                    requestCardVideoList(selectedDay, startTime, endTime, pageSize, startIndex, false);
                                }
                                return;
                            }
                            int code = jsonObjectResponse.getInteger("code");
                            // A non-200 code is retried first; only the second failure shows a
                            // view, the offline view for 9405 and the card-not-connected view for
                            // any other code.
                            if (code != 200) {
                                if (retry) {
                                    requestCardVideoList(selectedDay, startTime, endTime, pageSize, startIndex, false);
                                } else if (9405 == code) {
                                    showLiveOffline();
                                } else {
                                    showCardNotConnected();
                                }
                                return;
                            }
                            if (!jsonObjectResponse.containsKey("data")) {
                                if (retry) {
                                    requestCardVideoList(selectedDay, startTime, endTime, pageSize, startIndex, false);
                                }
                                return;
                            }
                            JSONObject data = jsonObjectResponse.getJSONObject("data");
                            // A data key holding null ends handling without a retry.
                            if (data == null) {
                                return;
                            }
                            // Entries are read from RecordList, or from TimeList when RecordList
                            // is absent; if neither exists, nothing happens.
                            JSONArray list = data.getJSONArray("RecordList");
                            if (null == list) {
                                list = data.getJSONArray("TimeList");
                            }
                            if (null != list) {
                                // 判断查询的结果是否为升序, 0为未知, -1为升序, 1为降序
                                int isOrder = 0;
                                // lastTime holds the first begin time seen for each recordType.
                                // The next entry of the same type sets isOrder to
                                // Long.compare(previous, current): 100 then 200 gives -1
                                // (ascending), 200 then 100 gives 1. Equal times leave isOrder at
                                // 0, so checking continues, and a stored begin time of 0 counts as
                                // absent.
                                SparseLongArray lastTime = new SparseLongArray();
                                List<VideoInfo> videoInfoLst = new LinkedList<>();
                                VideoInfo first = null;
                                VideoInfo last = null;
                                for (int i = 0; i < list.size(); ++i) {
                                    JSONObject videoInfoJson = list.getJSONObject(i);
                                    VideoInfo videoInfo = new VideoInfo();
                                    videoInfo.iotId = iotId;
                                    videoInfo.type = videoType;
                                    if (videoInfoJson.containsKey("FileName")) {
                                        videoInfo.fileName = videoInfoJson.getString("FileName");
                                    }
                                    if (videoInfoJson.containsKey("Size")) {
                                        videoInfo.fileSize = videoInfoJson.getInteger("Size");
                                    }
                                    videoInfo.recordType = videoInfoJson.getInteger("Type");
                                    videoInfo.beginTime = videoInfoJson.getString("BeginTime");
                                    videoInfo.endTime = videoInfoJson.getString("EndTime");
                                    videoInfo.dayTime = selectedDay;

                                    // The day can change while this loop runs, in which case the
                                    // partly built page is discarded.
                                    if (calendarView.getSelectedDate().getTime() / 1000 != selectedDay) {
                                        return;
                                    }

                                    // A BeginTime or EndTime that is not numeric throws here, and
                                    // the catch below discards the whole page.
                                    long currentbeginTime = Long.parseLong(videoInfo.beginTime);
                                    long currentendTime = Long.parseLong(videoInfo.endTime);
                                    if (isOrder == 0) {
                                        long itime = lastTime.get(videoInfo.recordType, 0);
                                        if (itime != 0) {
                                            isOrder = Long.compare(itime, currentbeginTime);
                                        } else
                                            lastTime.put(videoInfo.recordType, currentbeginTime);
                                    }

                                    // first ends as the entry with the earliest begin and last as
                                    // the one with the latest end, counted over the whole page,
                                    // including entries outside the window; they set the bounds of
                                    // the follow-up query.
                                    if (first == null) {
                                        first = videoInfo;
                                        last = videoInfo;
                                    } else {
                                        if (Long.parseLong(first.beginTime) > Long.parseLong(videoInfo.beginTime)) {
                                            first = videoInfo;
                                        }
                                        if (Long.parseLong(last.endTime) < Long.parseLong(videoInfo.endTime)) {
                                            last = videoInfo;
                                        }
                                    }

                                    // Keeps entries that overlap the window: for [1000, 1999],
                                    // 900-1100 is kept and 2000-2100 is dropped.
                                    if (currentbeginTime < endTime && currentendTime > startTime) {
                                        videoInfoLst.add(videoInfo);
                                    }
                                }

                                if (calendarView.getSelectedDate().getTime() / 1000 != selectedDay) {
                                    return;
                                }

                                addVideoInfos(videoInfoLst);
                                updateTimeRulerView();

                                // A short page with nothing collected in total means the day has
                                // no recordings.
                                if (getVideoCount() == 0 && list.size() < pageSize) {
                                    showNoVideo();
                                    return;
                                }
                                // A full page may have more entries behind it; if none of this
                                // page overlapped the window, paging stops without a refresh.
                                if (list.size() == pageSize) {
                                    if (videoInfoLst.size() == 0) {
                                        return;
                                    }
                                    // Ascending pages continue after the latest end, e.g. last end
                                    // 5000 queries [5001, endTime]; descending pages continue
                                    // before the earliest begin, [startTime, first begin - 1].
                                    // Once the new bound leaves the window, the list is complete
                                    // and the view refreshes; while the order is still 0, nothing
                                    // further happens.
                                    if (isOrder == -1) {
                                        long time1 = Long.parseLong(last.endTime) + 1;
                                        if (time1 < endTime) {
                                            queryCardVideoList(selectedDay, time1, endTime, pageSize, startIndex);
                                        } else {
                                            ALog.w("BaseVideoPlayFragment", "isOrder:true, time:" + time1 + ", endtime:" + endTime);
                                            refreshIfVisible();
                                        }
                                    } else if (isOrder == 1) {
                                        long time1 = Long.parseLong(first.beginTime) - 1;
                                        if (time1 > startTime) {
                                            queryCardVideoList(selectedDay, startTime, time1, pageSize, startIndex);
                                        } else {
                                            ALog.w("BaseVideoPlayFragment", "isOrder:false, time:" + time1 + ", startTime:" + startTime);
                                            refreshIfVisible();
                                        }
                                    }
                                } else {
                                    refreshIfVisible();
                                }
                            }
                        } catch (Exception e) {
                            // Parse and number errors are only logged; no view is shown for them.
                            e.printStackTrace();
                            ALog.d("BaseVideoPlayFragment", "processCardVideoListResponse json process error " + e.toString());
                        }
                    } else {
                        if (retry) {
                            requestCardVideoList(selectedDay, startTime, endTime, pageSize, startIndex, false);
                        }
                    }
                } else {
                    // A failed callback shows the offline view without retrying.
                    showLiveOffline();
                }

            }
        });
    }

    @Override
    public void onControlsHidden() {
        // Moves the ruler to the end offset if it is not already there, then hides the loading
        // text, stops progress updates and the player, and shows the no-more-today state.
        int end = getVideoEndOffset();
        long current = timeRuleView.getCurrentTime();
        if (current != end) {
            timeRuleView.setCurrentTime(end);
        }

        hideLoadingText();

        cancelProgressTask();

        stopPlayer();

        showNoMoreToday();
    }

    @Override
    public void onPause() {
        super.onPause();
        // GLSurfaceView needs the fragment's pause and resume forwarded to pause and resume its
        // rendering; surfaceView stays null until attachPlayerView has run.
        if (null != surfaceView) {
            surfaceView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != surfaceView) {
            surfaceView.onResume();
        }
    }
}
