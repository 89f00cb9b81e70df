/*
 * Shows and plays one camera's recordings for a chosen day. initViews builds the day selector and
 * time ruler, gets the player from the subclass and binds the ruler to the same videoInfos list
 * the page fills, so the ruler draws whatever the list holds after each invalidate. loadData and
 * every day change run loadDay, which stops playback, empties the list and asks the subclass for
 * the month's flags and the day's recordings. The subclass hands results back through
 * addVideoInfos, refreshIfVisible and updateCalendarHighlight, often off the main thread, so UI
 * changes are posted through progressHandler. Card playback seeks by second of the day and
 * advances the ruler with a once-a-second task; other types play by file name.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aliyun.iotx.linkvisual.page.ipc.bean.VideoInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A day's recordings of a camera (on its card, or in the cloud): a day chosen (today at first), a ruler of the
 * day with the recordings on it, the player above. The subclass makes the player and asks for the day's
 * recordings; this page keeps them, moves through them and shows the player's state.
 */
public abstract class BaseVideoPlayFragment extends BaseIpcFragment {

    /**
     * playerType is compared with this value to choose card playback (seek by second of the day)
     * over file playback.
     */
    public static final int PLAYER_TYPE_CARD = 65346;
    /**
     * Milliseconds between progress ticks; each tick moves the ruler by PROGRESS_INTERVAL / 1000 =
     * 1 second.
     */
    public static final int PROGRESS_INTERVAL = 1000;

    public String iotId;
    public int playerType;
    public PlayerControl player;
    /**
     * The same list object is handed to timeRuleView, so it is cleared and refilled in place and
     * never replaced.
     */
    public final List<VideoInfo> videoInfos = new ArrayList<>();
    /**
     * Index into videoInfos of the recording playing; "next" moves it toward 0 and "previous"
     * toward the end.
     */
    public int currentIndex;
    public DaySelector calendarView;
    public TimeRuleView timeRuleView;
    public RelativeLayout playerLayout;
    public TextView tipView;
    public Button playNextButton;
    /**
     * Posts to the main looper, used both for the progress task and to move UI calls off network
     * threads.
     */
    public final Handler progressHandler = new Handler(Looper.getMainLooper());
    public final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // Moves the cursor only while the player reports state 3 and the page plays the card;
            // otherwise the tick passes without change.
            if (player != null && player.getPlayState() == 3 && playerType == PLAYER_TYPE_CARD) {
                timeRuleView.setCurrentTime(timeRuleView.getCurrentTime() + PROGRESS_INTERVAL / 1000);
            }
            // Reschedules itself on every run, so the loop keeps going until cancelProgressTask
            // removes it.
            progressHandler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    public abstract PlayerControl createPlayer();

    public abstract void attachPlayerView(RelativeLayout layout);

    public abstract void initSubclassViews(View view);

    public abstract void onGestureFullscreen(boolean action);

    public abstract void playSegment(int pageChannelNo, int streamType, long startTimeSeconds);

    public abstract void playFile(String fileName);

    /** The days of the month ("yyyyMM") that have recordings. */
    public abstract void loadFileInfo(String date);

    /** The recordings of the day that starts at these seconds. */
    public abstract void loadDayVideos(long selectedDay);

    @Override
    public int getLayoutId() {
        return R.layout.ipc_fragment_video_play;
    }

    @Override
    public void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);
        if (arguments != null) {
            iotId = arguments.getString("iotId");
        }
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        playerLayout = findView(R.id.rl_player);
        tipView = findView(R.id.tv_video_tip);
        playNextButton = findView(R.id.btn_play_next);
        LinearLayout controls = findView(R.id.ll_video_controls);
        calendarView = new DaySelector(getContext());
        timeRuleView = new TimeRuleView(getContext());
        controls.addView(calendarView);
        controls.addView(timeRuleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) ScreenHelper.dpToPx(getContext(), 48)));
        // The player must exist before attachPlayerView and before initListeners, which sets its
        // prepared listener without a null check.
        player = createPlayer();
        attachPlayerView(playerLayout);
        // Binds the ruler to videoInfos before any recordings arrive; the list is filled later.
        initTimeRuler();
        initSubclassViews(rootView);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        playerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayPause();
            }
        });
        playNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands true to the subclass's onGestureFullscreen.
                onGestureFullscreen(true);
            }
        });
        calendarView.setOnDayChangedListener(new Runnable() {
            @Override
            public void run() {
                loadDay();
            }
        });
        player.setOnPreparedListener(new com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener() {
            @Override
            public void onPrepared() {
                // Playback starts as soon as the player is prepared; onVideoReady then hides the
                // tip.
                player.start();
                onVideoReady();
            }
        });
    }

    @Override
    public void loadData() {
        super.loadData();
        loadDay();
    }

    /** Forgets the shown day's recordings and asks for the chosen day's. */
    public void loadDay() {
        // Stops the old day's playback before the list it plays from is cleared.
        stopPlayer();
        videoInfos.clear();
        currentIndex = 0;
        updateTimeRulerView();
        // The selector keeps midnight, so this is the day's first second; the month text below
        // picks which flags loadFileInfo asks for.
        long selectedDay = calendarView.getSelectedDate().getTime() / 1000;
        loadFileInfo(new SimpleDateFormat("yyyyMM", Locale.US).format(calendarView.getSelectedDate()));
        loadDayVideos(selectedDay);
    }

    /** The ruler: a subclass may make it react to touches. */
    public void initTimeRuler() {
        timeRuleView.setVideos(videoInfos);
    }

    public void addVideoInfos(List<VideoInfo> videos) {
        if (videos != null) {
            videoInfos.addAll(videos);
        }
    }

    public int getVideoCount() {
        return videoInfos.size();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /** Toward the start of the list (index 0). */
    public boolean hasNextVideo() {
        // True only when an entry nearer index 0 exists; false for an empty list, since
        // currentIndex 0 fails the first test.
        return currentIndex > 0 && currentIndex <= videoInfos.size() - 1;
    }

    public boolean hasPreviousVideo() {
        // With an empty list size - 1 is -1, so this is false at currentIndex 0.
        return currentIndex < videoInfos.size() - 1;
    }

    /**
     * Steps toward index 0 without a bounds check; call only after hasNextVideo returns true, or
     * get throws at index -1. The landscape flag is not read here.
     */
    public String playNext(boolean landscape) {
        currentIndex--;
        return videoInfos.get(currentIndex).fileName;
    }

    /**
     * Steps toward the end without a bounds check; call only after hasPreviousVideo returns true.
     */
    public String playPrevious(boolean landscape) {
        currentIndex++;
        return videoInfos.get(currentIndex).fileName;
    }

    public void updateTimeRulerView() {
        timeRuleView.setVideos(videoInfos);
    }

    /** flags: one '0' or '1' per day of the month, '1' where there are recordings; the day selector changes on the main thread. */
    public void updateCalendarHighlight(final String month, final char[] flags) {
        // Called off the main thread, it reposts itself and returns; the second call then finds
        // the main looper and sets the flags.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            progressHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateCalendarHighlight(month, flags);
                }
            });
            return;
        }
        calendarView.setRecordFlags(month, flags);
    }

    /** Plays the first recording of the day once the page shows. */
    public void refreshIfVisible() {
        updateTimeRulerView();
        final View view = getView();
        // Not visible and not yet attached to a window: retry once after the view is posted, and
        // play only if it is attached by then.
        if (!isVisible() && view != null && view.getWindowToken() == null) {
            // the day's list came before the page is on the screen: it plays once the page is attached
            view.post(new Runnable() {
                @Override
                public void run() {
                    if (view.getWindowToken() != null) {
                        refreshIfVisible();
                    }
                }
            });
            return;
        }
        // A visible page with no recordings plays nothing; the tip is left as it was.
        if (!isVisible() || videoInfos.isEmpty()) {
            return;
        }
        currentIndex = 0;
        VideoInfo first = videoInfos.get(0);
        if (playerType == PLAYER_TYPE_CARD) {
            // Turns the first recording's begin into a second of its day, e.g. beginTime dayTime +
            // 3600 gives 3600 (01:00).
            seekToTime((int) (Long.parseLong(first.beginTime) - first.dayTime));
        } else {
            playFile(first.fileName);
        }
    }

    /** Plays the card from this second of the chosen day. */
    public void seekToTime(int secondOfDay) {
        hideTip();
        timeRuleView.setCurrentTime(secondOfDay);
        long dayStart = calendarView.getSelectedDate().getTime() / 1000;
        // The subclass gets absolute seconds: midnight of the chosen day plus the offset, e.g.
        // midnight + 3600 plays from 01:00.
        playSegment(0, 0, dayStart + secondOfDay);
        // Removing before posting keeps a single progress loop, so repeated seeks do not make the
        // cursor tick faster.
        progressHandler.removeCallbacks(progressTask);
        progressHandler.postDelayed(progressTask, PROGRESS_INTERVAL);
    }

    /** The end of the day's last recording, in seconds of the day; 0 without recordings. */
    public int getVideoEndOffset() {
        int end = 0;
        for (VideoInfo info : videoInfos) {
            // Takes the largest end across all entries, so the list need not be in time order.
            end = (int) Math.max(end, Long.parseLong(info.endTime) - info.dayTime);
        }
        return end;
    }

    public void togglePlayPause() {
        if (player == null) {
            return;
        }
        // State 3 is treated as playing: pause and stop; any other state replays the current
        // recording from its start.
        if (player.getPlayState() == 3) {
            player.pause();
            player.stop();
        } else {
            replayVideo();
        }
    }

    /** Plays the current recording again from its start. */
    public void replayVideo() {
        // Also guards a currentIndex left past the end after the list shrank.
        if (videoInfos.isEmpty() || currentIndex >= videoInfos.size()) {
            showNoVideo();
            return;
        }
        VideoInfo info = videoInfos.get(currentIndex);
        if (playerType == PLAYER_TYPE_CARD) {
            seekToTime((int) (Long.parseLong(info.beginTime) - info.dayTime));
        } else {
            hideTip();
            playFile(info.fileName);
        }
    }

    public void onVideoReady() {
        hideLoadingText();
    }

    /** The clip ended or the controls went away. */
    public void onControlsHidden() {
        cancelProgressTask();
    }

    /**
     * keepPosition false sends the ruler cursor back to second 0; true leaves it where playback
     * stopped.
     */
    public void resetPlaybackState(boolean keepPosition) {
        cancelProgressTask();
        stopPlayer();
        if (!keepPosition) {
            timeRuleView.setCurrentTime(0);
        }
    }

    public void stopPlayer() {
        if (player != null) {
            player.stop();
        }
    }

    public void pausePlaybackAndStop() {
        cancelProgressTask();
        if (player != null) {
            player.pause();
            player.stop();
        }
    }

    public void cancelProgressTask() {
        progressHandler.removeCallbacks(progressTask);
    }

    /**
     * Puts the cursor at the given second and shows the reconnect tip over the player.
     */
    public void showReplayCover(int secondOfDay) {
        timeRuleView.setCurrentTime(secondOfDay);
        showTip(getString(R.string.ipc_video_reconnect_retry));
    }

    public void showTimeHint(int secondOfDay) {
        // Shows the second of the day as hour and minute, e.g. 3600 gives 01:00 in whatever form
        // TimeUtils uses.
        showToastText(TimeUtils.formatHourMinute(secondOfDay));
    }

    public void showBottomButtons() {
        playNextButton.setVisibility(View.VISIBLE);
    }

    public void hideBottomButtons() {
        playNextButton.setVisibility(View.GONE);
    }

    public void showPlayNext() {
        playNextButton.setVisibility(View.VISIBLE);
    }

    public void hidePlayNext() {
        playNextButton.setVisibility(View.GONE);
    }

    public void hideLoadingText() {
        hideTip();
    }

    public void showCardNotConnected() {
        showTip(getString(R.string.ipc_video_card_not_connected));
    }

    public void showCloudNotConnected() {
        showTip(getString(R.string.ipc_video_cloud_not_connected));
    }

    public void showLiveOffline() {
        showTip(getString(R.string.ipc_video_device_offline));
    }

    public void showOfflineTip() {
        showLiveOffline();
    }

    public void showReconnectRetry() {
        showTip(getString(R.string.ipc_video_reconnect_retry));
    }

    public void showNoMoreToday() {
        showTip(getString(R.string.ipc_video_no_more_today));
    }

    public void showNoVideo() {
        showTip(getString(R.string.ipc_video_no_video));
    }

    /** The recordings' answers come on the network's threads; the tip changes on the main thread. */
    public void showTip(final String tip) {
        // Does nothing once the page is invalid or before the tip view exists, so late network
        // answers are dropped.
        if (isInvalid() || tipView == null) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            progressHandler.post(new Runnable() {
                @Override
                public void run() {
                    showTip(tip);
                }
            });
            return;
        }
        tipView.setText(tip);
        tipView.setVisibility(View.VISIBLE);
    }

    public void hideTip() {
        // Like showTip, an off-main-thread call reposts itself; without a tip view it does
        // nothing.
        if (tipView != null && Looper.myLooper() != Looper.getMainLooper()) {
            progressHandler.post(new Runnable() {
                @Override
                public void run() {
                    hideTip();
                }
            });
        } else if (tipView != null) {
            tipView.setVisibility(View.GONE);
        }
    }

    /** In landscape, back turns the page upright again; true when it did. */
    public boolean onBackPressedHandled() {
        Activity activity = getActivity();
        // Only in landscape: it turns the screen upright, returns true and the host then skips its
        // own back handling.
        if (activity != null && ScreenHelper.isLandscape(getResources())) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return true;
        }
        return false;
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        Activity activity = getActivity();
        // On regaining focus in landscape the system bars are hidden again.
        if (hasFocus && activity != null && ScreenHelper.isLandscape(getResources())) {
            ScreenHelper.hideSystemUi(activity.getWindow());
        }
    }

    @Override
    public void onDestroy() {
        // The progress task is removed before release so no tick reads the player after it is
        // freed.
        cancelProgressTask();
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }

    /** The chosen day (midnight, local time) with a step back and forth; today at first. */
    public static class DaySelector extends LinearLayout {
        /**
         * Holds the selected day; the constructor zeroes the time fields so getTime() is local
         * midnight.
         */
        public final Calendar day = Calendar.getInstance();
        public final TextView dayText;
        public String flagsMonth;
        /**
         * One char per day of flagsMonth; only read when that month matches the shown day's month.
         */
        public char[] recordFlags;
        public Runnable onDayChangedListener;

        public DaySelector(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
            Button previous = new Button(context);
            previous.setText("<");
            previous.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    moveDay(-1);
                }
            });
            dayText = new TextView(context);
            dayText.setGravity(Gravity.CENTER);
            Button next = new Button(context);
            next.setText(">");
            next.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    moveDay(1);
                }
            });
            addView(previous);
            addView(dayText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            addView(next);
            showDay();
        }

        public Date getSelectedDate() {
            return day.getTime();
        }

        public void setOnDayChangedListener(Runnable listener) {
            onDayChangedListener = listener;
        }

        public void moveDay(int days) {
            // Calendar.add carries over months and years, e.g. one day back from the 1st gives the
            // last day of the month before.
            day.add(Calendar.DAY_OF_MONTH, days);
            showDay();
            // The page's listener reloads the whole day for each step.
            if (onDayChangedListener != null) {
                onDayChangedListener.run();
            }
        }

        public void setRecordFlags(String month, char[] flags) {
            flagsMonth = month;
            recordFlags = flags;
            showDay();
        }

        /** The day, marked when it has recordings. */
        public boolean hasRecords() {
            String month = new SimpleDateFormat("yyyyMM", Locale.US).format(day.getTime());
            // Day of month to flag index, e.g. the 5th reads recordFlags[4]; the length test
            // guards a short array.
            int index = day.get(Calendar.DAY_OF_MONTH) - 1;
            return month.equals(flagsMonth) && recordFlags != null && index < recordFlags.length && recordFlags[index] == '1';
        }

        public void showDay() {
            String text = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
            // A day with recordings gets a dot after its date.
            dayText.setText(hasRecords() ? text + " \u25CF" : text);
        }
    }

    /** The day from 0 to 86400 seconds: the recordings as bars, the current time as a line. */
    public static class TimeRuleView extends View {
        public static final int DAY_SECONDS = 86400;
        /**
         * Replaced by setVideos with the page's shared list; drawing reads it directly.
         */
        public List<VideoInfo> videos = new ArrayList<>();
        public long currentTime;
        public final Paint recordPaint = new Paint();
        public final Paint cursorPaint = new Paint();

        public TimeRuleView(Context context) {
            super(context);
            recordPaint.setColor(0xFF4CAF50);
            cursorPaint.setColor(Color.RED);
            cursorPaint.setStrokeWidth(3f);
        }

        public void setVideos(List<VideoInfo> videos) {
            this.videos = videos;
            invalidate();
        }

        public long getCurrentTime() {
            return currentTime;
        }

        public void setCurrentTime(long currentTime) {
            this.currentTime = currentTime;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            float width = getWidth();
            for (VideoInfo info : videos) {
                // Seconds of the day scaled to pixels, e.g. a begin of 3600 on a 1440-pixel ruler
                // draws at x = 3600 * 1440 / 86400 = 60.
                float begin = (Long.parseLong(info.beginTime) - info.dayTime) * width / DAY_SECONDS;
                float end = (Long.parseLong(info.endTime) - info.dayTime) * width / DAY_SECONDS;
                // Math.max keeps a bar at least one pixel wide, so very short recordings stay
                // visible.
                canvas.drawRect(begin, 0, Math.max(end, begin + 1), getHeight(), recordPaint);
            }
            // Cursor x comes from the same scale; a currentTime past 86400 lands beyond the right
            // edge.
            float cursor = currentTime * width / DAY_SECONDS;
            canvas.drawLine(cursor, 0, cursor, getHeight(), cursorPaint);
        }
    }
}
