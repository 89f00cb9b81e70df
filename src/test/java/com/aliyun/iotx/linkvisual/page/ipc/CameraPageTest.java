package com.aliyun.iotx.linkvisual.page.ipc;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.aliyun.iotx.linkvisual.page.ipc.activity.album.AlbumActivity;
import com.aliyun.iotx.linkvisual.page.ipc.activity.album.shrinkView.AlbumRotatePhotoActivity;
import com.aliyun.iotx.linkvisual.page.ipc.activity.album.shrinkView.SimpleRotatePhotoActivity;
import com.aliyun.iotx.linkvisual.page.ipc.activity.main.IPCameraActivity;
import com.aliyun.iotx.linkvisual.page.ipc.activity.setting.SettingActivity;
import com.aliyun.iotx.linkvisual.page.ipc.activity.videoplay.VideoPlayContainActivity;
import com.aliyun.iotx.linkvisual.page.ipc.bean.PicInfo;
import com.aliyun.iotx.linkvisual.page.ipc.view.NItemView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import com.aliyun.iot.ilop.page.device.ShadowActivityWindowAfterAttach;

import cloudstandin.CloudStandIn;

import static com.aliyun.iotx.linkvisual.page.ipc.CameraStart.await;
import static com.aliyun.iotx.linkvisual.page.ipc.CameraStart.camera;
import static com.aliyun.iotx.linkvisual.page.ipc.CameraStart.livePage;
import static com.aliyun.iotx.linkvisual.page.ipc.CameraStart.next;
import static com.aliyun.iotx.linkvisual.page.ipc.CameraStart.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera's pages from the program's start, the camera opened from the device list, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowActivityWindowAfterAttach.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CameraPageTest {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private CloudStandIn cloud;

    @Before
    public void startProgram() throws Exception {
        cloud = CameraStart.signedIn();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    private static int albumSize() {
        File[] files = MediaUtils.getAlbumDir().listFiles();
        return files == null ? 0 : files.length;
    }

    private static IPCameraActivity playingWithStorage() throws InterruptedException {
        // the phone has room (2 GB free)
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
        IPCameraActivity page = livePage();
        await(() -> page.playerController.getPlayState() == 3);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        return page;
    }

    /** The page the home's device list opens plays; a snapshot lands in the album and opens from the preview. */
    @Test
    public void theLivePagePlaysAndASnapshotGoesToTheAlbum() throws Exception {
        IPCameraActivity page = playingWithStorage();
        int before = albumSize();
        page.findViewById(R.id.capture_bt).performClick();
        await(() -> albumSize() == before + 1 && page.shotImageView.getTag() != null);

        page.shotImageView.performClick();
        SimpleRotatePhotoActivity viewer = next(page, SimpleRotatePhotoActivity.class);
        assertEquals(page.shotImageView.getTag(), viewer.items.get(0));
    }

    /** A clip recorded on the live page is copied to the album, handed to the phone's media store, and previewed. */
    @Test
    public void aRecordedClipLandsInTheAlbum() throws Exception {
        IPCameraActivity page = playingWithStorage();
        page.findViewById(R.id.record_bt).performClick();
        await(() -> page.recordController.hasSavedPath());
        // the phone reads the clip's first frame (nothing is decoded here)
        ShadowMediaMetadataRetriever.addFrame(page.recordController.savedPath, 1, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
        String clipName = new File(page.recordController.savedPath).getName();
        Thread.sleep(1100);
        page.findViewById(R.id.record_bt).performClick();

        File inAlbum = new File(MediaUtils.getAlbumDir(), clipName);
        await(() -> inAlbum.isFile() && inAlbum.getAbsolutePath().equals(page.shotImageView.getTag()));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(inAlbum.getAbsolutePath()));
    }

    /** The talk button tapped on the live page (the phone's volume up) opens a talk with the camera; its animation runs behind the hint. */
    @Test
    public void tappingTalkTalksToTheCamera() throws Exception {
        IPCameraActivity page = livePage();
        await(() -> page.playerController.getPlayState() == 3);
        page.getSystemService(android.media.AudioManager.class).setStreamVolume(android.media.AudioManager.STREAM_MUSIC, 5, 0);
        tap(page.findViewById(R.id.speaker_bt));
        await(() -> page.liveIntercomActive);
        assertEquals(View.VISIBLE, page.speakerAnimationLayout.getVisibility());
        assertTrue(((AnimationDrawable) page.speakerAnimationView.getBackground()).isRunning());
    }

    /** Talk tapped while the camera is gone offline: its microphone can't be switched on; the page gives up, says so and lets the button be tapped again. */
    @Test
    public void talkToACameraGoneOfflineGivesUp() throws Exception {
        camera(cloud).getAsJsonObject("properties").addProperty("MicSwitch", 0);
        IPCameraActivity page = livePage();
        await(() -> page.playerController.getPlayState() == 3 && !AppPreferences.getInstance().isMicSwitchOn());
        page.getSystemService(android.media.AudioManager.class).setStreamVolume(android.media.AudioManager.STREAM_MUSIC, 5, 0);
        camera(cloud).addProperty("status", 3);
        View talk = page.findViewById(R.id.speaker_bt);
        tap(talk);
        String error = page.getString(R.string.ipc_main_live_intercom_error);
        await(() -> talk.isEnabled() && error.equals(page.hintController.textView.getText().toString()));
    }

    /** The live page's entries are where a finger finds them: the album, the card's and the alarm recordings open their pages, record records. */
    @Test
    public void theLivePagesEntriesOpenByTaps() throws Exception {
        IPCameraActivity page = playingWithStorage();
        // the entries let one tap through per half second
        tap(page.findViewById(R.id.album_ll));
        assertEquals(AlbumActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        tap(page.findViewById(R.id.card_videos_ll));
        assertEquals(1003, shadowOf(page).getNextStartedActivity().getIntExtra("videoType", 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        tap(page.findViewById(R.id.alarm_videos_ll));
        assertEquals(1002, shadowOf(page).getNextStartedActivity().getIntExtra("videoType", 0));
        tap(page.findViewById(R.id.record_bt));
        await(() -> page.recordController.hasSavedPath());
    }

    /** A finger held left on the pan and tilt pad turns the camera left once (code 4, its speed); lifting it stops the camera. */
    @Test
    public void holdingThePadTurnsTheCameraOnceAndReleasingStopsIt() throws Exception {
        IPCameraActivity page = livePage();
        await(() -> page.playerController.getPlayState() == 3 && page.ptzControlView != null);
        PtzControlView pad = page.ptzControlView;
        pad.layout(0, 0, 400, 400);
        long downTime = SystemClock.uptimeMillis();
        // the ball dragged three quarters of the way left from the pad's centre, then further left
        pad.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, 50, 200, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 20, 190, 0));
        await(() -> ptzActions().size() == 1);
        Thread.sleep(600);
        assertEquals(Collections.singletonList("4:3"), ptzActions());
        pad.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 20, 190, 0));
        await(() -> ptzActions().size() == 2);
        Thread.sleep(600);
        assertEquals(java.util.Arrays.asList("4:3", "4:0"), ptzActions());
    }

    /** The pan and tilt commands the camera got, in order, as ActionType:Speed. */
    private List<String> ptzActions() {
        List<String> actions = new java.util.ArrayList<>();
        // the stand-in changes its state while it holds itself
        synchronized (cloud) {
            JsonObject device = camera(cloud);
            if (device.has("serviceCalls")) {
                for (JsonElement call : device.getAsJsonArray("serviceCalls")) {
                    if ("PTZActionControl".equals(call.getAsJsonObject().get("identifier").getAsString())) {
                        JsonObject args = call.getAsJsonObject().getAsJsonObject("args");
                        actions.add(args.get("ActionType").getAsInt() + ":" + args.get("Speed").getAsInt());
                    }
                }
            }
        }
        return actions;
    }

    /** The settings page the live page's header opens. */
    private static SettingActivity settings(IPCameraActivity page) {
        page.header.getRightView().performClick();
        return next(page, SettingActivity.class);
    }

    /** Its first page's row at this index, clicked. */
    private static void clickRow(SettingActivity settings, int row) {
        ((BaseSettingFragment) settings.getSupportFragmentManager().getFragments().get(0)).itemViews[row].performClick();
    }

    /** The settings row of that title on the graphic settings page, opened from the live page's header. */
    private static NItemView graphicSettingsRow(IPCameraActivity page, String title) throws InterruptedException {
        SettingActivity settings = settings(page);
        clickRow(settings, 0);
        AtomicReference<NItemView> row = new AtomicReference<>();
        await(() -> {
            for (Fragment shown : settings.getSupportFragmentManager().getFragments()) {
                if (shown instanceof IpcSettingFragment && ((IpcSettingFragment) shown).itemViews != null) {
                    for (NItemView one : ((IpcSettingFragment) shown).itemViews) {
                        if (title.equals(one.getTitle())) row.set(one);
                    }
                }
            }
            return row.get() != null;
        });
        return row.get();
    }

    /** The microphone switched off in the camera's settings is off in the cloud, and reads back off on the next visit. */
    @Test
    public void aSwitchChangedInSettingsReadsBackChanged() throws Exception {
        IPCameraActivity page = livePage();
        String mic = page.getString(R.string.ipc_setting_mic);
        NItemView row = graphicSettingsRow(page, mic);
        assertTrue(row.isSwitchChecked());
        row.performClick();
        await(() -> camera(cloud).getAsJsonObject("properties").has("MicSwitch")
                && camera(cloud).getAsJsonObject("properties").get("MicSwitch").getAsInt() == 0);

        NItemView again = graphicSettingsRow(page, mic);
        await(() -> !again.isSwitchChecked());
    }

    /**
     * The card is formatted from the storage page (the settings' storage row, which opens while the camera reports
     * its card as normal): the camera's card is emptied and its free space reads back as the whole card.
     */
    @Test
    public void theCardIsFormattedFromTheStoragePage() throws Exception {
        camera(cloud).getAsJsonArray("cardRecords").add(cardRecord("rec-0100.mp4", 1, 0));
        IPCameraActivity page = livePage();
        SettingActivity settings = settings(page);
        // the settings page read the camera's properties: its card is normal, so the storage row opens
        await(() -> AppPreferences.getInstance().getStorageStatus() == 1);
        clickRow(settings, 2);
        AtomicReference<StorageSettingFragment> storage = new AtomicReference<>();
        await(() -> {
            for (Fragment shown : settings.getSupportFragmentManager().getFragments()) {
                if (shown instanceof StorageSettingFragment && shown.isVisible()) storage.set((StorageSettingFragment) shown);
            }
            return storage.get() != null && storage.get().formatButton != null && storage.get().formatButton.isEnabled();
        });
        storage.get().formatButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog choices = ((ConfirmDialog2) settings.getSupportFragmentManager().findFragmentByTag(ConfirmDialog2.class.getSimpleName())).getDialog();
        ViewGroup sheet = (ViewGroup) ((ViewGroup) choices.findViewById(android.R.id.content)).getChildAt(0);
        sheet.getChildAt(1).performClick();

        await(() -> camera(cloud).getAsJsonArray("cardRecords").size() == 0);
        // formatting, then the page's next read of the camera finds the card normal and free
        await(() -> AppPreferences.getInstance().getStorageRemainCapacity() == 30720f && AppPreferences.getInstance().getStorageStatus() == 1);
        await(() -> storage.get().formatButton.isEnabled());
    }

    /** A recording on the camera's card for today is listed on the card tab the live page opens, plays, and plays from a time chosen; a day without one says so. */
    @Test
    public void todaysCardRecordingIsListedAndPlays() throws Exception {
        camera(cloud).getAsJsonArray("cardRecords").add(cardRecord("rec-0010.mp4", 0, 10));
        IPCameraActivity page = livePage();
        page.findViewById(R.id.card_videos_ll).performClick();
        VideoPlayContainActivity playback = next(page, VideoPlayContainActivity.class);
        CardVideoPlayFragment card = (CardVideoPlayFragment) playback.getSupportFragmentManager().findFragmentById(R.id.fl_contain);
        long dayStart = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        await(() -> card.videoInfos.size() == 1 && card.player2.getPlayState() == 3);
        assertEquals("rec-0010.mp4", card.videoInfos.get(0).fileName);
        assertEquals((dayStart + 600) * 1000, card.player2.startTimeMs);

        card.seekToTime(660);
        await(() -> card.player2.startTimeMs == (dayStart + 660) * 1000 && card.player2.getPlayState() == 3);

        // the day before has none: the tab says so
        await(() -> card.tipView.getVisibility() == View.GONE);
        tap(card.calendarView.getChildAt(0));
        await(() -> card.tipView.isShown() && !card.tipView.isLayoutRequested());
        // the tip laid out on the page, and the answer handled to its end (a failure there would change it)
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page.getString(R.string.ipc_video_no_video), card.tipView.getText().toString());
    }

    /** With the camera offline, the card tab says so (the camera does not answer for its card). */
    @Test
    public void anOfflineCameraIsToldOnTheCardTab() throws Exception {
        IPCameraActivity page = livePage();
        camera(cloud).addProperty("status", 3);
        page.findViewById(R.id.card_videos_ll).performClick();
        VideoPlayContainActivity playback = next(page, VideoPlayContainActivity.class);
        CardVideoPlayFragment card = (CardVideoPlayFragment) playback.getSupportFragmentManager().findFragmentById(R.id.fl_contain);
        String offline = page.getString(R.string.ipc_video_device_offline);
        await(() -> card.tipView.getVisibility() == View.VISIBLE && offline.equals(card.tipView.getText().toString()));
    }

    /** The live page reads the camera's properties: a camera without a card (its storage status 0) dims its card's recordings. */
    @Test
    public void aCameraWithoutACardDimsItsCardRecordings() throws Exception {
        camera(cloud).getAsJsonObject("properties").addProperty("StorageStatus", 0);
        IPCameraActivity page = livePage();
        View cardRecordings = page.findViewById(R.id.card_videos_ll);
        await(() -> !cardRecordings.isEnabled());
    }

    /** One of today's recordings on the camera's card, from minute..minute+2 past this hour of today. */
    private static JsonObject cardRecord(String fileName, int hour, int minute) {
        LocalDateTime start = LocalDate.now().atTime(hour, minute);
        JsonObject recording = new JsonObject();
        recording.addProperty("FileName", fileName);
        recording.addProperty("Size", 2048);
        recording.addProperty("Type", 0);
        recording.addProperty("beginTime", start.format(TIME));
        recording.addProperty("endTime", start.plusMinutes(2).format(TIME));
        return recording;
    }

    /**
     * A recording the cloud has for the camera today is listed on the playback page the live page's alarm videos open,
     * and the month's answer marks the day on the day selector, on the main thread (a view changed on another thread
     * ends the app on a phone); a day without one says so.
     */
    @Test
    public void todaysCloudRecordingIsListedForPlayback() throws Exception {
        LocalDateTime start = LocalDate.now().atTime(0, 10);
        JsonObject recording = new JsonObject();
        recording.addProperty("iotId", "iot-camera-1");
        recording.addProperty("fileName", "alarm-0010.mp4");
        recording.addProperty("beginTime", start.format(TIME));
        recording.addProperty("endTime", start.plusMinutes(2).format(TIME));
        recording.addProperty("recordType", 1);
        JsonArray recordings = new JsonArray();
        recordings.add(recording);
        cloud.state().add("ipcRecords", recordings);

        IPCameraActivity page = livePage();
        page.findViewById(R.id.alarm_videos_ll).performClick();
        VideoPlayContainActivity playback = next(page, VideoPlayContainActivity.class);
        RecordVideoPlayFragment day = (RecordVideoPlayFragment) playback.getSupportFragmentManager().findFragmentById(R.id.fl_contain);
        await(() -> day.videoInfos.size() == 1 && day.player.getPlayState() == 3 && day.tipView.getVisibility() == View.GONE);
        assertEquals("alarm-0010.mp4", day.videoInfos.get(0).fileName);
        await(() -> day.calendarView.dayText.getText().toString().endsWith(" \u25CF"));
        List<Boolean> dayShownOnMain = Collections.synchronizedList(new ArrayList<>());
        day.calendarView.dayText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                dayShownOnMain.add(Looper.myLooper() == Looper.getMainLooper());
            }
        });

        // the day before has none: the tab says so; the day is shown by the tap, then by the month's answer
        tap(day.calendarView.getChildAt(0));
        await(() -> day.tipView.isShown() && !day.tipView.isLayoutRequested() && dayShownOnMain.size() == 2);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page.getString(R.string.ipc_video_no_video), day.tipView.getText().toString());
        assertEquals(Arrays.asList(true, true), dayShownOnMain);
    }

    /** A picture of the camera's, kept in the cloud, is listed in the album the live page opens; it opens, turns and is deleted. */
    @Test
    public void theCamerasPictureIsListedViewedTurnedAndDeleted() throws Exception {
        long taken = System.currentTimeMillis() - 60000;
        JsonObject picture = new JsonObject();
        picture.addProperty("iotId", "iot-camera-1");
        picture.addProperty("pictureId", "pic-1");
        picture.addProperty("time", taken);
        picture.addProperty("pictureTime", String.valueOf(taken));
        cloud.state().getAsJsonArray("ipcPictures").add(picture);

        IPCameraActivity page = livePage();
        page.findViewById(R.id.album_ll).performClick();
        AlbumActivity album = next(page, AlbumActivity.class);
        await(() -> album.albumFragment.albumAdapter != null && album.albumFragment.albumAdapter.getDataSize() == 1);
        assertEquals("pic-1", album.albumFragment.albumAdapter.getItems().get(0).getPictureId());

        album.albumFragment.onItemClicked(album.albumFragment.albumAdapter.getItems().get(0), 0);
        AlbumRotatePhotoActivity viewer = next(album, AlbumRotatePhotoActivity.class);
        assertEquals(String.valueOf(taken), viewer.header.titleView.getText().toString());

        // two fingers turn the picture a quarter round; it settles on the quarter when they lift
        RotatePhotoView photo = (RotatePhotoView) viewer.pager.getChildAt(0);
        long down = SystemClock.uptimeMillis();
        photo.onTouchEvent(twoFingers(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 100));
        photo.onTouchEvent(twoFingers(down, MotionEvent.ACTION_MOVE, 200, 200));
        photo.onTouchEvent(twoFingers(down, MotionEvent.ACTION_MOVE, 101, 200));
        photo.onTouchEvent(twoFingers(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 101, 200));
        assertEquals(90f, photo.getRotation(), 0.01f);

        viewer.findViewById(R.id.iv_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog confirm = ((ConfirmDialog2) viewer.getSupportFragmentManager().findFragmentByTag(ConfirmDialog2.class.getSimpleName())).getDialog();
        ViewGroup sheet = (ViewGroup) ((ViewGroup) confirm.findViewById(android.R.id.content)).getChildAt(0);
        sheet.getChildAt(1).performClick();
        await(() -> cloud.state().getAsJsonArray("ipcPictures").size() == 0 && viewer.removedPics != null);
        assertEquals("pic-1", viewer.removedPics.get(0).getPictureId());
    }

    /** The camera's pictures (taken a minute apart, the latest a minute ago) in the album the live page opens. */
    private AlbumActivity albumWith(String... pictureUrls) throws InterruptedException {
        long taken = System.currentTimeMillis() - 60000;
        for (int i = 0; i < pictureUrls.length; i++) {
            JsonObject picture = new JsonObject();
            picture.addProperty("iotId", "iot-camera-1");
            picture.addProperty("pictureId", "pic-" + i);
            picture.addProperty("time", taken - i * 60000L);
            picture.addProperty("pictureTime", String.valueOf(taken - i * 60000L));
            picture.addProperty("pictureUrl", pictureUrls[i]);
            cloud.state().getAsJsonArray("ipcPictures").add(picture);
        }
        IPCameraActivity page = livePage();
        page.findViewById(R.id.album_ll).performClick();
        AlbumActivity album = next(page, AlbumActivity.class);
        await(() -> album.albumFragment.albumAdapter != null && album.albumFragment.albumAdapter.getDataSize() == pictureUrls.length);
        return album;
    }

    /** Of two pictures, the one deleted in the viewer leaves it (which shows the other) and, back there, the album. */
    @Test
    public void aPictureDeletedInTheViewerLeavesItAndTheAlbum() throws Exception {
        AlbumActivity album = albumWith("", "");
        PicInfo kept = album.albumFragment.albumAdapter.getItems().get(1);
        album.albumFragment.onItemClicked(album.albumFragment.albumAdapter.getItems().get(0), 0);
        Intent opened = shadowOf(album).getNextStartedActivity();
        AlbumRotatePhotoActivity viewer = Robolectric.buildActivity(AlbumRotatePhotoActivity.class, opened).setup().get();

        viewer.findViewById(R.id.iv_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog confirm = ((ConfirmDialog2) viewer.getSupportFragmentManager().findFragmentByTag(ConfirmDialog2.class.getSimpleName())).getDialog();
        ((ViewGroup) ((ViewGroup) confirm.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        await(() -> cloud.state().getAsJsonArray("ipcPictures").size() == 1 && viewer.removedPics != null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, viewer.pager.getAdapter().getCount());
        assertEquals(kept.getPictureTime(), viewer.header.titleView.getText().toString());

        viewer.onBackPressed();
        shadowOf(album).receiveResult(opened, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        await(() -> album.albumFragment.recyclerView.getChildCount() == 1);
    }

    /** A picture deleted in the album's edit mode leaves the list on the main thread, with the list redrawn, not on the network's. */
    @Test
    public void aPictureDeletedInTheAlbumLeavesTheListOnTheMainThread() throws Exception {
        AlbumActivity album = albumWith("", "");
        album.albumFragment.onItemLongClicked(album.albumFragment.albumAdapter.getItems().get(0), 0);
        album.albumFragment.deleteChecked();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog confirm = ((ConfirmDialog2) album.getSupportFragmentManager().findFragmentByTag(ConfirmDialog2.class.getSimpleName())).getDialog();
        ((ViewGroup) ((ViewGroup) confirm.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        while (cloud.state().getAsJsonArray("ipcPictures").size() != 1) Thread.sleep(10);
        // the answer reaches the network thread; the main thread has not run since
        Thread.sleep(500);
        assertEquals(2, album.albumFragment.albumAdapter.getDataSize());
        await(() -> album.albumFragment.albumAdapter.getDataSize() == 1);
        assertEquals("pic-1", album.albumFragment.albumAdapter.getItems().get(0).getPictureId());
    }

    /** Of 22 pictures the album lists a page of 21; the next page adds the 22nd, and a refresh lists the first page anew. */
    @Test
    public void theNextPageAddsToTheAlbumAndARefreshListsItAnew() throws Exception {
        for (int i = 0; i < 22; i++) {
            JsonObject picture = new JsonObject();
            picture.addProperty("iotId", "iot-camera-1");
            picture.addProperty("pictureId", "pic-" + i);
            picture.addProperty("time", System.currentTimeMillis() - 60000L * (i + 1));
            cloud.state().getAsJsonArray("ipcPictures").add(picture);
        }
        IPCameraActivity page = livePage();
        page.findViewById(R.id.album_ll).performClick();
        AlbumActivity album = next(page, AlbumActivity.class);
        await(() -> album.albumFragment.albumAdapter != null && album.albumFragment.albumAdapter.getDataSize() == 21);

        album.albumFragment.onLoadMore();
        await(() -> album.albumFragment.albumAdapter.getDataSize() != 21);
        assertEquals(22, album.albumFragment.albumAdapter.getDataSize());
        assertEquals("pic-21", album.albumFragment.albumAdapter.getItems().get(21).getPictureId());

        album.albumFragment.onRefresh();
        await(() -> album.albumFragment.albumAdapter.getDataSize() != 22);
        assertEquals(21, album.albumFragment.albumAdapter.getDataSize());
    }

    /** The picture the viewer shows is downloaded into the phone's album. */
    @Test
    public void theViewersPictureIsSavedToThePhone() throws Exception {
        File jpeg = File.createTempFile("camera", ".jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(jpeg)) {
            Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        AlbumActivity album = albumWith(android.net.Uri.fromFile(jpeg).toString());
        PicInfo shown = album.albumFragment.albumAdapter.getItems().get(0);
        album.albumFragment.onItemClicked(shown, 0);
        AlbumRotatePhotoActivity viewer = next(album, AlbumRotatePhotoActivity.class);

        tap(viewer.findViewById(R.id.iv_download));
        File saved = new File(MediaUtils.getAlbumDir(), shown.getPictureTime() + ".jpg");
        await(() -> saved.isFile() && ShadowToast.getTextOfLatestToast() != null);
        assertEquals(viewer.getString(R.string.ipc_album_hint_save_in_file) + saved.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
    }

    /** Two fingers: the first at (100, 100), the second at (x, y). */
    private static MotionEvent twoFingers(long downTime, int action, float x, float y) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        float[][] at = {{100, 100}, {x, y}};
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = at[i][0];
            coords[i].y = at[i][1];
        }
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** When the phone's network changes, the live page stops the stream and plays it again. */
    @Test
    public void aNetworkChangeRestartsTheLiveStream() throws Exception {
        IPCameraActivity page = livePage();
        await(() -> page.playerController.getPlayState() == 3);

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.playerController.getPlayState() != 3);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        await(() -> page.playerController.getPlayState() == 3);
    }
}
