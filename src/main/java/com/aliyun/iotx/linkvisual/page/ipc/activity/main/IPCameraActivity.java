/*
 * Drives the live camera page. checkArguments validates the launch bundle, initViews builds the
 * views, and onStart registers network, push and TSL listeners and starts the live stream; onStop
 * and onDestroy undo most of that. Playback runs through playLive, whose errors feed scheduleRetry
 * until retryCount reaches maxRetryCount, after which a cover with a reconnect button appears.
 * Snapshots and recordings are requested through recordController and reported back to
 * captureCallback, while a background task watches free storage during recording. Quality, PTZ and
 * intercom controls are rebuilt from the device's TSL, and pushed or fetched properties keep
 * definitionIndex and the mic state in step.
 */
package com.aliyun.iotx.linkvisual.page.ipc.activity.main;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iotx.linkvisual.api.IPCManager;
import com.aliyun.iotx.linkvisual.api.mqtt.ChannelManager;
import com.aliyun.iotx.linkvisual.media.audio.AudioParams;
import com.aliyun.iotx.linkvisual.media.audio.LiveIntercomException;
import com.aliyun.iotx.linkvisual.media.audio.LiveIntercomV2;
import com.aliyun.iotx.linkvisual.media.audio.listener.LiveIntercomV2Listener;
import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.beans.PlayInfo;
import com.aliyun.iotx.linkvisual.media.video.beans.StreamConnectType;
import com.aliyun.iotx.linkvisual.media.video.listener.OnErrorListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.views.ZoomableTextureView;
import com.aliyun.iotx.linkvisual.page.ipc.R;
import com.aliyun.iotx.linkvisual.page.ipc.activity.album.AlbumActivity;
import com.aliyun.iotx.linkvisual.page.ipc.activity.album.shrinkView.SimpleRotatePhotoActivity;
import com.aliyun.iotx.linkvisual.page.ipc.activity.setting.SettingActivity;
import com.aliyun.iotx.linkvisual.page.ipc.activity.setting.easyplan.DetectTimeSpanPlanActivity;
import com.aliyun.iotx.linkvisual.page.ipc.activity.videoplay.VideoPlayContainActivity;
import com.aliyun.iotx.linkvisual.page.ipc.BaseIpcActivity;
import com.aliyun.iotx.linkvisual.page.ipc.DebouncedClickListener;
import com.aliyun.iotx.linkvisual.page.ipc.ActivityStackManager;
import com.aliyun.iotx.linkvisual.page.ipc.VolumeUtils;
import com.aliyun.iotx.linkvisual.page.ipc.ScreenHelper;
import com.aliyun.iotx.linkvisual.page.ipc.DevicePropertyManager;
import com.aliyun.iotx.linkvisual.page.ipc.DigitUtils;
import com.aliyun.iotx.linkvisual.page.ipc.ViewVisibilityUtils;
import com.aliyun.iotx.linkvisual.page.ipc.ImageAnimator;
import com.aliyun.iotx.linkvisual.page.ipc.ViewAnimationUtils;
import com.aliyun.iotx.linkvisual.page.ipc.ScreenOnHelper;
import com.aliyun.iotx.linkvisual.page.ipc.NetworkListener;
import com.aliyun.iotx.linkvisual.page.ipc.NetworkStateReceiver;
import com.aliyun.iotx.linkvisual.page.ipc.NetworkType;
import com.aliyun.iotx.linkvisual.page.ipc.AppPreferences;
import com.aliyun.iotx.linkvisual.page.ipc.StatusBarUtils;
import com.aliyun.iotx.linkvisual.page.ipc.StatusBarTintManager;
import com.aliyun.iotx.linkvisual.page.ipc.config.IPCConfigManager;
import com.aliyun.iotx.linkvisual.page.ipc.config.tsl.bean.inter.Func;
import com.aliyun.iotx.linkvisual.page.ipc.config.tsl.bean.inter.base.FuncInfo;
import com.aliyun.iotx.linkvisual.page.ipc.config.tsl.bean.inter.base.InterParam;
import com.aliyun.iotx.linkvisual.page.ipc.config.tsl.data.ITSLChangeListener;
import com.aliyun.iotx.linkvisual.page.ipc.config.tsl.data.TSLManager;
import com.aliyun.iotx.linkvisual.page.ipc.config.tsl.util.LogUtil;
import com.aliyun.iotx.linkvisual.page.ipc.PtzControlView;
import com.aliyun.iotx.linkvisual.page.ipc.PtzPadParams;
import com.aliyun.iotx.linkvisual.page.ipc.IpcLivePlayer;
import com.aliyun.iotx.linkvisual.page.ipc.MediaResultListener;
import com.aliyun.iotx.linkvisual.page.ipc.AsyncMediaHandler;
import com.aliyun.iotx.linkvisual.page.ipc.HintController;
import com.aliyun.iotx.linkvisual.page.ipc.CommonDialog;
import com.aliyun.iotx.linkvisual.page.ipc.view.UniversalHeader;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 首页
 */
public class IPCameraActivity extends BaseIpcActivity {
    //main
    public LinearLayout makeEventLayout;
    public LinearLayout lookEventLayout;
    public LinearLayout albumLayout;

    public LinearLayout cardVideosLayout;
    public LinearLayout alarmVideosLayout;
    public View leftControlHolder;
    public View rightControlHolder;

    public FrameLayout speakerAnimationLayout;
    public ImageView speakerAnimationView;

    public NestedScrollView definitionScrollView;
    public LinearLayout definitionGroupLayout;
    public Button currentDefinitionButton;
    /**
     * Set by showDefinitionList and cleared by hideDefinitionList. isControlsVisible reads it
     * together with the list's visibility, so a tap on the video closes the list whenever either
     * one says it is open.
     */
    public boolean definitionExpanded;

    //video
    public RelativeLayout videoPanelLayout;
    public RelativeLayout containerLayout;
    public ImageButton zoomButton;
    /**
     * Created in initPlayer. Play state 2 and 3 are the values its state listener logs as
     * buffering and ready, and most buttons only act in state 3.
     */
    public IpcLivePlayer playerController;
    public ZoomableTextureView playerView;
    public RelativeLayout topBigContainer;
    /**
     * Inflated lazily by initCoverView. Once inflated, setVisibility on the stub is forwarded to
     * the inflated cover, which hideCoverView and showConnectionError rely on.
     */
    public ViewStub coverViewStub;
    public TextView loadingTextView;
    public Button reconnectButton;
    public View coverView;
    public TextView coverInfoView;

    public ImageButton voxButton;
    public ImageButton captureButton;
    public ImageButton recordButton;
    public ImageButton speakerButton;
    public FrameLayout speakerFrame;

    public TextView mobileNetworkTipsView;
    public NetworkStateReceiver networkChangeReceiver;
    /**
     * Single-thread scheduler created by startStorageCheck on the first recording and reused by
     * later ones. onDestroy shuts it down with shutdownNow and nulls it.
     */
    public ScheduledExecutorService storageExecutor;
    /**
     * Handle of the periodic storage check, kept so that stopStorageCheckTask can cancel it when
     * recording stops.
     */
    public ScheduledFuture<?> storageCheckFuture;

    /**
     * Main-looper handler built in checkArguments. Message what 0 refreshes the connect type, 1
     * refreshes frame rate and bit rate, and 2 shows the stream timing once. The delayed hide and
     * retry runnables are also posted on it.
     */
    public Handler uiHandler;

    public Animation blinkAnimation;

    public LinearLayout timerLayout;
    public ImageView timerImageView;
    public Chronometer timerChronometer;
    public ImageView shotImageView;
    public TextView connectTypeView;
    public TextView playerInfoView;
    public TextView loadingTimeView;
    public TextView bottomHintView;

    public PtzControlView ptzControlView;

    public DevicePropertyManager.PropertyCallback propertyCallback;
    public DevicePropertyManager.PropertyCallback streamQualityCallback;

    /**
     * Portrait height of the video area, set in initViews to screen width times 9/16 plus 54 dp.
     * For a 1080 px wide screen at density 3 that is 607 + 162 = 769 px. switchToPortraitLayout
     * restores this value after landscape.
     */
    public int playerHeight;
    /**
     * Height of makeEventLayout, read once after the first layout. It is used as the portrait
     * bottom margin of the video panel, for the landscape hint margin and for the landscape
     * preview pivot.
     */
    public int videoTopMargin;

    /**
     * Tint controller returned in initData. While it is null, hideSystemUi and showSystemUi leave
     * the tint and the content padding untouched.
     */
    public StatusBarTintManager systemUiController;

    public LiveIntercomV2 liveIntercom;
    /**
     * True between the intercom's onRecordStart and onRecordEnd callbacks. It decides whether a
     * speaker tap stops talk or starts it.
     */
    public boolean liveIntercomActive;
    public boolean micEnabled = true;
    /**
     * Latest TSL function description of the device. While it is null, isMicSwitchOn and
     * isSpeakerSwitchOn report both switches as on.
     */
    public Func currentFunc;
    public ITSLChangeListener tslChangeListener;
    /**
     * Switch properties this page turned on before talk, each mapped to 1. resetAudioSwitches
     * later rewrites every value to 0, sends the map and then clears it.
     */
    public HashMap<String, Object> pendingPropertyMap;
    public HintController hintController;

    /**
     * Preview animator for the last shot, created after the first layout. Rotating, leaving or
     * tapping the preview cancels its running animation.
     */
    public ImageAnimator imagePreviewHelper;

    public MediaResultListener captureCallback;

    /**
     * Built in initCaptureCallbacks around playerController. A non-empty saved path on it is what
     * isRecordReady treats as a recording in progress.
     */
    public AsyncMediaHandler recordController;
    /**
     * Counts playLive attempts. State 3 resets it to 0, and canRetry stops automatic retries once
     * it reaches maxRetryCount. When the page is stopped, playLive sets it straight to the maximum
     * so pending retries give up.
     */
    public int retryCount;
    public int maxRetryCount = 10;
    /**
     * Last connect type value shown. checkArguments sets it to -1 so the first updateConnectType
     * always writes the label.
     */
    public int connectType;
    /**
     * Set to false when talk starts and flipped to true by the first intercom error after that.
     * Only that error shows a hint, and onRecordEnd then leaves the hint on screen.
     */
    public AtomicBoolean permissionRequested;
    public boolean pendingCapture = false;
    public int orientationMode = 1;

    public String iotTitle;//IPC名字 用来显示在界面


    /**
     * Request code for the storage permission alone. The literal 0X1112 handled in
     * onRequestPermissionsResult covers RECORD_AUDIO, and requestCodeAll covers both entries of
     * permissions.
     */
    public final int requestCodeStorage = 0X1111;
    public final int requestCodeAll = 0X1113;
    /**
     * Posted with delays in landscape to hide the bars again. Using one shared instance lets
     * removeCallbacks cancel any copy that is still pending.
     */
    public final Runnable hideSystemUiRunnable = () -> hideSystemUi();

    public String productKey;
    public String iotId = "";
    /**
     * Selected stream quality, matched against the int tags of the buttons in
     * definitionGroupLayout. It starts at 1 and then follows the device property and the stored
     * preference.
     */
    public int definitionIndex = 1;

    /**
     * Whole hours elapsed on the recording timer. The tick listener rewrites the timer's hour
     * prefix whenever this value changes.
     */
    public int hourCount;

    /**
     * Both permissions are requested together at start with requestCodeAll.
     * shouldShowPermissionRationale and requestPermissionsIfNeeded walk this array.
     */
    public final String[] permissions = {
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.RECORD_AUDIO
    };

    /**
     * 设备属性变化推送监听
     */
    public ChannelManager.IMobileMsgListener mobileMsgListener = new ChannelManager.IMobileMsgListener() {
        // Handles pushed property messages. Only the "/thing/properties" topic is read, and only
        // when its iotId matches this page. Inside the item object StreamVideoQuality is checked
        // first, so a message carrying both it and MicSwitch only updates the quality.
        @Override
        public void onCommand(String topic, String msg) {
            ALog.e("IPCameraActivity", "ChannelManager.IMobileMsgListener" + "    topic:" + topic + "     msg:" + msg);
            if (topic.equals("/thing/properties")) {
                if (!TextUtils.isEmpty(msg)) {
                    JSONObject jsonObject = JSON.parseObject(msg);
                    // Messages for other devices on the same channel are ignored here.
                    if (iotId.equals(jsonObject.getString("iotId"))) {

                        if (jsonObject.containsKey("item")) {
                            JSONObject itemObject = jsonObject.getJSONObject("item");
                            if (null != itemObject) {
                                if (itemObject.containsKey("StreamVideoQuality")) {
                                    JSONObject object = itemObject.getJSONObject("StreamVideoQuality");
                                    if (object.containsKey("value")) {
                                        int value = object.getInteger("value");
                                        // The stored preference is updated first, so later
                                        // fallbacks in onUnchanged read the pushed value.
                                        if (value != AppPreferences.getInstance().getStreamVideoQuality()) {
                                            AppPreferences.getInstance().setStreamVideoQuality(value);
                                        }
                                        // applyDefinitionDelayed posts to uiHandler, so the button
                                        // text changes on the main thread whichever thread
                                        // delivered the push.
                                        if (definitionIndex != value) {
                                            definitionIndex = value;
                                            applyDefinitionDelayed(definitionIndex);
                                        }
                                    }
                                } else if (itemObject.containsKey("MicSwitch")) {
                                    JSONObject object = itemObject.getJSONObject("MicSwitch");
                                    if (object.containsKey("value")) {
                                        int value = object.getInteger("value");
                                        // Only a value of 1 counts as on; any other number is
                                        // treated as off.
                                        final boolean micOn = value == 1;
                                        //MicSwitch和本地保存的值不一样时才刷新界面
                                        if (micOn != AppPreferences.getInstance().isMicSwitchOn()) {
                                            AppPreferences.getInstance().setMicSwitch(micOn);
                                            // The push is not handled on a known thread, so the
                                            // button, volume and hint changes are posted to the
                                            // main thread.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    voxButton.setSelected(micOn);
                                                    playerController.setVolume(micOn ? 1F : 0F);
                                                    hintController.showText(micOn ? R.string
                                                        .ipc_main_hint_vox_start : R.string
                                                        .ipc_main_hint_vox_stop);
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    };


    /**
     * 按钮的监听
     */
    public final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        // Handles the vox, capture, record and speaker buttons wired in initViews. Vox only acts
        // in state 3, logged as ready, while capture and record show a failure hint outside that
        // state.
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.vox_bt) {
                if (playerController.getPlayState() == 3) {
                    //正在播放
                    if (voxButton.isSelected() == true) {
                        playerController.setVolume(0);
                        hintController.showText(R.string.ipc_main_hint_vox_stop);
                        voxButton.setSelected(false);
                    } else {
                        //判断手机音量为0，请调高手机音量，设备才会播放出声音
                        if (VolumeUtils.getMusicVolume(IPCameraActivity.this) == 0) {
                            // Turning sound on while the phone's music volume is 0 only shows a
                            // hint and leaves the button unselected.
                            hintController.showText(R.string.ipc_main_hint_phone_speaker_off);
                            return;
                        }
                        playerController.setVolume(1);
                        hintController.showText(R.string.ipc_main_hint_vox_start);
                        voxButton.setSelected(true);
                    }
                }
            } else if (id == R.id.capture_bt) {
                if (playerController.getPlayState() == 3) {
                    // Storage permission is checked on every tap. When it is missing, only the
                    // request is made, and the user has to tap again after granting it.
                    if (hasStoragePermissionNow()) {
                        captureSnapshot();
                    } else {
                        requestStoragePermissions();
                    }
                } else {
                    hintController.showText(R.string.ipc_main_hint_capture_fail);
                }
            } else if (id == R.id.record_bt) {
                if (playerController.getPlayState() == 3) {
                    if (hasStoragePermissionNow()) {
                        toggleRecord();
                    } else {
                        requestStoragePermissions();
                    }
                } else {
                    hintController.showText(R.string.ipc_main_hint_record_fail);
                }
            } else if (id == R.id.speaker_bt) {
                // An active talk is stopped by the same toggle that starts it.
                if (liveIntercomActive) {
                    toggleLiveIntercom();
                } else {
                    //检测手机音量
                    if (VolumeUtils.getMusicVolume(IPCameraActivity.this) == 0) {
                        //显示提示
                        if (playerController.getPlayState() == 3) {
                            hintController.showText(R.string.ipc_main_hint_phone_speaker_off);
                        } else {
                            showToastRes(R.string.ipc_main_hint_phone_speaker_off);
                        }
                    } else {
                        //获取当前麦克风开关和扬声器开关 如果都为true 直接发送开始对讲
                        boolean isMicSwitchOn = isMicSwitchOn();
                        boolean isSpeakerSwitchOn = isSpeakerSwitchOn();
                        // The map is reused across taps and emptied first, so switches from an
                        // earlier attempt are neither resent nor reset twice.
                        if (pendingPropertyMap == null) {
                            pendingPropertyMap = new HashMap<String, Object>(2);
                        } else {
                            if (pendingPropertyMap.size() > 0) {
                                pendingPropertyMap.clear();
                            }
                        }

                        // When both switches are already on, talk starts at once and the map stays
                        // empty, so resetAudioSwitches changes nothing afterwards.
                        if (isMicSwitchOn && isSpeakerSwitchOn) {
                            toggleLiveIntercom();
                        } else {
                            // Only the switches that are off are added. For example, mic on and
                            // speaker off puts just SpeakerSwitch=1, and both off puts both keys.
                            if (isMicSwitchOn == true) {
                                pendingPropertyMap.put("SpeakerSwitch", 1);
                            } else if (isSpeakerSwitchOn == true) {
                                pendingPropertyMap.put("MicSwitch", 1);
                            } else {
                                pendingPropertyMap.put("SpeakerSwitch", 1);
                                pendingPropertyMap.put("MicSwitch", 1);
                            }
                            // Talk starts from the callback once the device confirms the change;
                            // the speaker button stays disabled in the meantime.
                            sendAudioSwitches(pendingPropertyMap, true);
                        }
                    }
                }
            }
        }
    };

    /**
     * 播放区域及各按钮的点击
     */
    public final View.OnClickListener zoomClickListener = new DebouncedClickListener() {
        // Debounced handler for the video surface, zoom, reconnect, event entries and shot
        // preview, with branches for the vox, capture and record ids. Its vox branch also requires
        // the stored mic switch to be on, and offers showOpenMicDialog when it is off.
        @Override
        public void onDebouncedClick(View v) {
            int id = v.getId();
            // A tap on the video only closes an open quality list.
            if (id == R.id.player_glsurfaceview) {
                if (isControlsVisible()) {
                    hideDefinitionList(true);
                }
            } else if (id == R.id.zoom_bt) {
                // Zoom toggles between forced landscape and forced portrait. The button's selected
                // state records which one was requested, and onBackPressed clears it when leaving
                // landscape.
                if (!zoomButton.isSelected()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    zoomButton.setSelected(true);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    zoomButton.setSelected(false);
                }
                if (imagePreviewHelper != null) {
                    imagePreviewHelper.cancelAnimation();
                }
            } else if (id == R.id.btn_reconnect) {
                // The tap is counted here and playLive counts it again, so each manual reconnect
                // adds two to retryCount.
                retryCount++;
                startLive();
            } else if (id == R.id.vox_bt) {
                if (playerController.getPlayState() == 3) {
                    //正在播放
                    if (voxButton.isSelected() == true) {
                        playerController.setVolume(0);
                        hintController.showText(R.string.ipc_main_hint_vox_stop);
                        voxButton.setSelected(false);
                    } else {
                        //判断手机音量为0，请调高手机音量，设备才会播放出声音
                        if (VolumeUtils.getMusicVolume(IPCameraActivity.this) == 0) {
                            hintController.showText(R.string.ipc_main_hint_phone_speaker_off);
                            return;
                        }
                        // A device whose stored mic switch is off gets the dialog instead of
                        // sound.
                        if (!AppPreferences.getInstance().isMicSwitchOn()) {
                            //提示用户去开启麦克风设置
                            showOpenMicDialog();
                            return;
                        }
                        playerController.setVolume(1);
                        hintController.showText(R.string.ipc_main_hint_vox_start);
                        voxButton.setSelected(true);
                    }
                }
            } else if (id == R.id.capture_bt) {
                if (playerController.getPlayState() == 3) {
                    if (hasStoragePermissionNow()) {
                        captureSnapshot();
                    } else {
                        requestStoragePermissions();
                    }
                } else {
                    hintController.showText(R.string.ipc_main_hint_capture_fail);
                }
            } else if (id == R.id.record_bt) {
                if (playerController.getPlayState() == 3) {
                    if (hasStoragePermissionNow()) {
                        toggleRecord();
                    } else {
                        requestStoragePermissions();
                    }
                } else {
                    hintController.showText(R.string.ipc_main_hint_record_fail);
                }
            } else if (id == R.id.alarm_videos_ll) {
                VideoPlayContainActivity.launchAlarmVideo(IPCameraActivity.this, iotId, false);
            } else if (id == R.id.album_ll) {
                AlbumActivity.start(IPCameraActivity.this, iotId);
            } else if (id == R.id.card_videos_ll) {
                VideoPlayContainActivity.launchCardVideo(IPCameraActivity.this, iotId, false);
            } else if (id == R.id.iv_shot) {
                //预览图片或视频
                Object tag = v.getTag();
                // The tag holds the path of the last capture or recording. Any other tag type
                // makes the tap do nothing.
                if (tag instanceof String) {
                    if (imagePreviewHelper != null) {
                        imagePreviewHelper.cancelAnimation();
                    }
                    String path = (String) tag;
                    // A MediaStore video content URI is handed directly to a video viewer.
                    if (path.startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString())) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(path), "video/*");
                        startActivity(intent);
                    } else if (path.endsWith(".mp4")) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            File videoFile = new File(path);
                            if (!videoFile.exists()) {
                                return;
                            }
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            // The authority is the package name plus ".provider", which has to
                            // match the provider declared for the app.
                            intent.setDataAndType(FileProvider.getUriForFile(IPCameraActivity
                                .this, IPCameraActivity.this.getApplicationContext()
                                .getPackageName() + ".provider", videoFile), "video/*");
                            startActivity(intent);
                        } else {
                            Uri uri = Uri.parse("file://" + path);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(uri, "video/*");
                            startActivity(intent);
                        }
                    } else {
                        // Any path that is neither a video URI nor an .mp4 file is shown as a
                        // photo.
                        SimpleRotatePhotoActivity.start(IPCameraActivity.this, path);
                    }
                }
            }
        }
    };

    /**
     * 播放区域清晰度选项
     */
    public View.OnClickListener definitionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The current-quality button opens the list when it is closed and closes it when it is
            // open.
            if (isControlsVisible()) {
                hideDefinitionList(true);
            } else {
                showDefinitionList();
            }
        }
    };

    /**
     * 选择切换清晰度
     */
    public View.OnClickListener definitionItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!(v instanceof Button)) {
                return;
            }
            // Tags are the int quality values set in addDefinitionButton.
            int index = (int) v.getTag();
            // Choosing the quality already in use only closes the list; nothing is sent.
            if (definitionIndex == index) {
                hideDefinitionList(true);
            } else {
                // The text and definitionIndex change before the device answers. If the change is
                // refused, streamQualityCallback puts back the stored value.
                hideDefinitionList(true);
                updateDefinitionText(index);
                setStreamQuality(index);
            }
        }
    };

    /**
     * Posted by scheduleRetry for the delayed retry path.
     */
    public final Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            playLive(true);
        }
    };

    /**
     * 网络变化后重新拉流
     */
    public NetworkListener stateListener = new NetworkListener() {
        @Override
        public void onNetworkChanged(NetworkType type) {
            // Losing the network does nothing here; only a new connection restarts playback.
            if (type == NetworkType.NONE) {
                return;
            }
            // Only a stream that is buffering or ready is restarted. It is stopped, then started
            // again 500 ms later through uiHandler.
            if (playerController.getPlayState() == 2 || playerController.getPlayState() == 3) {
                playerController.stop();
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startLive();
                    }
                }, 500L);
            }
        }
    };

    @Override
    public void initData() {
        // Asks for any missing permission. It then keeps the returned tint controller for
        // hideSystemUi and showSystemUi, and builds the intercom object.
        requestPermissionsIfNeeded();

        systemUiController = StatusBarUtils.applyTint(true, this, getWindow());

        //加入语音对讲
        initLiveIntercom();
    }

    @Override
    public void onBackPressed() {
        // In landscape, back returns to portrait instead of closing the page.
        int o = getResources().getConfiguration().orientation;
        if (o == Configuration.ORIENTATION_PORTRAIT) {
            super.onBackPressed();
        } else {
            zoomButton.setSelected(false);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }


    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The bars are hidden right away and hidden again after 500 ms through
        // hideSystemUiRunnable. Going back to portrait cancels that pending hide before showing
        // the bars.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ALog.w("IPCameraActivity", "hideSystemUI: direct");
            hideSystemUi();
            uiHandler.postDelayed(hideSystemUiRunnable, 500);
        } else {
            uiHandler.removeCallbacks(hideSystemUiRunnable);
            showSystemUi();
        }
        // The layout switch is posted, so it runs after the current configuration callback has
        // returned.
        uiHandler.post(() -> applyConfiguration(newConfig));
    }

    @Override
    public void onDestroy() {
        // Teardown releases the player first, then the intercom, then the storage scheduler.
        // Preferences are reset before resetAudioSwitches sends the saved switch values back as 0.
        super.onDestroy();
        if (null != playerController) {
            playerController.release();
            playerController.clearSurfaceView();
        }

        if (null != liveIntercom) {
            liveIntercom.release();
        }

        if (null != storageExecutor) {
            storageExecutor.shutdownNow();
            storageExecutor = null;
        }

        AppPreferences.getInstance().resetPreferences();

        resetAudioSwitches();
        releaseProperties();
        ALog.i("IPCameraActivity", "onDestroy:" + this.hashCode());
    }


    @Override
    public void onPause() {
        super.onPause();
        if (null != recordController) {
            // Drops the pending capture (what 1) and start-record (what 2) requests queued by
            // captureSnapshot and startRecordFile.
            recordController.cancelMessages(1);
            recordController.cancelMessages(2);
        }
        //暂停动画
        if (imagePreviewHelper != null) {
            imagePreviewHelper.cancelAnimation();
        }
        // Removes the system UI listener set in onResume, so it cannot post hides while the page
        // is paused.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
    }

    /**
     * 权限的回调
     *
     * @param requestCode  requestCode
     * @param permissions  permissions
     * @param grantResults grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        //读写手机存储权限的回调
        if (requestCode == requestCodeStorage) {
            // After a denial, a false rationale answer means the system will no longer show the
            // prompt, so the user is sent to settings instead.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (!shouldShowRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showSettingsDialog("您已禁用 \"读写手机存储\" 权限，\n将影响拍照和录像功能,请在设置中授权！");
                }
            }
        }
        //录音权限回调
        else if (requestCode == 0X1112) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (!shouldShowRationale(Manifest.permission.RECORD_AUDIO)) {
                    showSettingsDialog("您已禁用 \"录音\" 权限，\n将影响语音对讲功能,请在设置中授权！");
                }
            }
        }
        //读写手机存储 和 录音权限
        else if (requestCode == requestCodeAll) {
            // Each denied entry can show the dialog, so two denials can show it twice.
            // shouldShowPermissionRationale is true only when every permission would still show
            // its prompt.
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    if (!shouldShowPermissionRationale()) {
                        showSettingsDialog("您已禁用 \"读写手机存储\"或 \"录音\"  权限，\n将影响某些功能,请在设置中授权！");
                    }
                }
            }
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();

        // The TSL held by TSLManager is compared with currentFunc for quality, PTZ and intercom,
        // and only the parts that differ are rebuilt.
        Func oldFunc = TSLManager.getInstance().getTsl(iotId, productKey);

        FuncInfo oldStreamFuncInfo = oldFunc != null ? oldFunc.getStreamVideoQuality() : null;

        FuncInfo oldPtzFuncInfo = oldFunc != null ? oldFunc.getPtzActionControl() : null;

        FuncInfo oldVoiceIntercomFuncInfo = oldFunc != null ? oldFunc.getStartVoiceIntercom() : null;


        FuncInfo currentStreamFuncInfo = currentFunc != null ? currentFunc.getStreamVideoQuality() : null;

        FuncInfo currentPtzFuncInfo = currentFunc != null ? currentFunc.getPtzActionControl() : null;

        FuncInfo currentVoiceIntercomFuncInfo = currentFunc != null ? currentFunc.getStartVoiceIntercom() : null;


        // isSameInfo counts two nulls as equal, so a feature missing from both copies causes no
        // rebuild.
        boolean isStreamEquals = isSameInfo(oldStreamFuncInfo, currentStreamFuncInfo);
        boolean isPtzEquals = isSameInfo(oldPtzFuncInfo, currentPtzFuncInfo);
        boolean isVoiceIntercom = isSameInfo(oldVoiceIntercomFuncInfo, currentVoiceIntercomFuncInfo);


        ALog.w("IPCameraActivity", "isStreamEquals:" + isStreamEquals + "\t" + "isPtzEquals:" + isPtzEquals + "\t" + "isVoiceIntercom:" + isVoiceIntercom);

        // currentFunc is replaced before the rebuilds, so they and later switch checks read the
        // new copy.
        currentFunc = oldFunc;

        if (!isStreamEquals) {
            applyDefinitionList(oldFunc);
        }
        if (!isPtzEquals) {
            updatePtzControls(currentFunc);
        }
        if (!isVoiceIntercom) {
            updateVoiceIntercom(currentFunc);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Hides the bars again whenever they reappear in landscape. onPause removes this listener.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this::onSystemUiVisibility);
    }

    @Override
    public void onStart() {
        super.onStart();
        //1. 初始化网络状态的监听对象
        if (networkChangeReceiver == null) {
            // The receiver is kept across stops and registered again on every start; onStop
            // unregisters it.
            this.networkChangeReceiver = new NetworkStateReceiver(this.stateListener);
        }
        //2. 初始化网络过滤器
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        //3. 注册网络监听对象
        registerReceiver(networkChangeReceiver, filter);
        //播放视频
        startLive();
        //开启属性
        initDevice(iotId, true);

        // PTZ input is enabled only while the page is started; onStop disables it.
        if (ptzControlView != null) {
            ptzControlView.setEnabled(true);
        }

        // Property pushes are only handled while the page is started.
        ChannelManager.getInstance().registerListener(mobileMsgListener);

        ScreenOnHelper.keepScreenOn(activeActivity);

        //注册TSL的监听
        registerTslListener();
    }

    @Override
    public void onStop() {
        super.onStop();
        // 反注册
        unregisterReceiver(networkChangeReceiver);

        if (ptzControlView != null) {
            ptzControlView.setEnabled(false);
        }

        ChannelManager.getInstance().unRegisterListener(mobileMsgListener);

        ScreenOnHelper.clearKeepScreenOn(activeActivity);

        // Recording is stopped without a hint and the stream is stopped. The file is still saved,
        // and captureCallback adds it to the album.
        releaseOnStop();
        stopRecord(false);
        //停止语音对讲
        try {
            // Stopping talk can throw. The failure is logged so that the rest of the teardown
            // still runs.
            if (liveIntercom != null) {
                liveIntercom.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ALog.e("IPCameraActivity", "liveIntercom.stop() error", e);
        }

        unregisterTslListener();

        releasePlayerControls();
    }

    /**
     * 当前 Window获取焦点和失去焦点的时候都会回调
     *
     * @param hasFocus hasFocus
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        boolean s = ScreenHelper.isLandscape(getResources());

        ALog.w("IPCameraActivity", "onWindowFocusChanged: " + hasFocus + "  " + "landscape" + ":" + s);

        // Gaining focus in landscape, such as when a dialog closes, hides the bars again.
        if (hasFocus && s) {
            hideSystemUi();
        }
    }


    private void unregisterTslListener() {
        //注销
        TSLManager.getInstance().unregisterTSLChangedListener(productKey, tslChangeListener);
    }


    private void switchToLandscapeLayout() {

        // Landscape hides the header, the PTZ container and the event entries, and gives the whole
        // screen height to the video.
        hideControlsSmall();

        int screenHeight = (int) ScreenHelper.getScreenHeight(this);
        setVideoPanelHeight(screenHeight);

        setMarginBottom(videoPanelLayout, 0);
        // The hint is lifted 10 px above the height of makeEventLayout, whose background switches
        // to the full-view color.
        setMarginBottom(bottomHintView, videoTopMargin + 10);
        makeEventLayout.setBackgroundColor(getResources().getColor(R.color.ipc_bg_main_control_panel_full_view));
        ViewVisibilityUtils.show(new View[]{leftControlHolder, rightControlHolder});


        // The quality button moves to the top with its list below it. addRule with 0 removes the
        // opposite rule, and the portrait layout does the mirror image.
        RelativeLayout.LayoutParams btParam = (RelativeLayout.LayoutParams) currentDefinitionButton.getLayoutParams();
        btParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        btParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        currentDefinitionButton.setLayoutParams(btParam);

        RelativeLayout.LayoutParams svParam = (RelativeLayout.LayoutParams) definitionScrollView.getLayoutParams();
        svParam.addRule(RelativeLayout.BELOW, currentDefinitionButton.getId());
        svParam.addRule(RelativeLayout.ABOVE, 0);
        definitionScrollView.setLayoutParams(svParam);
        setMargins(currentDefinitionButton, 0, (int) ScreenHelper.dpToPx(this, 6), (int) ScreenHelper.dpToPx(this, 16), 0);
    }

    private void switchToPortraitLayout() {

        //竖屏将屏幕放大还原
        if (null != playerView) {
            // Any pinch zoom is reset when leaving landscape.
            playerView.zoomOut(false);
        }

        showControlsSmall();

        setVideoPanelHeight(playerHeight);

        setMarginBottom(videoPanelLayout, videoTopMargin);
        setMarginBottom(bottomHintView, (int) ScreenHelper.dpToPx(this, 14));
        makeEventLayout.setBackgroundColor(getResources().getColor(R.color.ipc_bg_main_control_panel_small_view));
        ViewVisibilityUtils.hide(leftControlHolder, rightControlHolder);

        RelativeLayout.LayoutParams btParam = (RelativeLayout.LayoutParams) currentDefinitionButton.getLayoutParams();
        btParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        btParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        currentDefinitionButton.setLayoutParams(btParam);

        RelativeLayout.LayoutParams svParam = (RelativeLayout.LayoutParams) definitionScrollView.getLayoutParams();
        svParam.addRule(RelativeLayout.ABOVE, currentDefinitionButton.getId());
        svParam.addRule(RelativeLayout.BELOW, 0);
        definitionScrollView.setLayoutParams(svParam);
        setMargins(currentDefinitionButton, 0, 0, (int) ScreenHelper.dpToPx(this, 16), (int) ScreenHelper.dpToPx(this, 6));
    }

    /***
     * 注册属性
     */
    private void registerProperties() {
        // Fetches the current values once; the answers arrive through propertyCallback's two
        // methods.
        ensurePropertyCallback();
        DevicePropertyManager.getInstance().fetchPropertiesWithCallback(iotId, propertyCallback);
    }

    private void ensurePropertyCallback() {
        // Built once and kept until releaseProperties. Only the two keys passed to setKeys are
        // watched.
        if (propertyCallback == null) {
            propertyCallback = new DevicePropertyManager.PropertyCallback() {
                @Override
                public void onChanged(String key, Object value) {
                    if (isFinishing()) {
                        return;
                    }

                    // A changed quality updates definitionIndex and the button. The value is cast
                    // to Integer, so the property must arrive as an integer.
                    if ("StreamVideoQuality".equals(key)) {
                        if (definitionIndex != (Integer) value) {
                            definitionIndex = (Integer) value;
                            //切换清晰度
                            applyDefinitionDelayed(definitionIndex);
                            return;
                        }
                    }
                    //返回0，代表存储状态无效
                    if ("StorageStatus".equals(key)) {
                        // A storage status of 0 disables and dims the card-video entry; any other
                        // value enables it.
                        setCardVideosEnabled((Integer) value != 0);
                    }

                }

                @Override
                public void onUnchanged(String key) {
                    if (isFinishing()) {
                        return;
                    }

                    // When no value came back, the stored preference is used instead, and a null
                    // key is treated like the quality key.
                    if (key == null || "StreamVideoQuality".equals(key)) {
                        int index = AppPreferences.getInstance().getStreamVideoQuality();
                        if (definitionIndex != index) {
                            definitionIndex = index;
                            //切换清晰度
                            applyDefinitionDelayed(definitionIndex);
                            return;
                        }
                    }

                    if ("StorageStatus".equals(key)) {
                        setCardVideosEnabled(AppPreferences.getInstance().getStorageStatus() != 0);
                    }

                }
            };
            Set<String> keys = new HashSet<String>(2);
            keys.add("StreamVideoQuality");
            keys.add("StorageStatus");
            propertyCallback.setKeys(keys);
        }
    }

    private void ensureStreamCallback() {
        // Used only for quality changes sent by setStreamQuality.
        if (streamQualityCallback == null) {
            streamQualityCallback = new DevicePropertyManager.PropertyCallback() {
                @Override
                public void onChanged(String key, Object value) {
                }

                @Override
                public void onUnchanged(String key) {
                    if (isFinishing()) {
                        return;
                    }
                    // A refused change puts back the stored quality, undoing the text that the
                    // item click set in advance.
                    int index = AppPreferences.getInstance().getStreamVideoQuality();
                    if (definitionIndex != index) {
                        definitionIndex = index;
                        applyDefinitionDelayed(definitionIndex);
                    }
                }
            };
        }
    }

    private void releaseProperties() {
        if (null != propertyCallback) {
            propertyCallback.setKeys(null);
            propertyCallback = null;
        }
    }


    private void initTimer() {
        // timer
        timerLayout = (LinearLayout) findViewById(R.id.timer_ll);
        timerImageView = (ImageView) findViewById(R.id.timer_iv);
        timerChronometer = (Chronometer) findViewById(R.id.timer);
        // The chronometer fills %s with minutes and seconds, so a fixed "00:" hour prefix is
        // written for the first hour.
        timerChronometer.setFormat("00:%s");

        timerChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Each tick recomputes the whole hours since the base, and the prefix and text are
                // rewritten when the hour changes. For example, 3,600,000 ms elapsed gives hour 1
                // and format "01:%s". Hours from 10 up are written without padding.
                if ((SystemClock.elapsedRealtime() - chronometer.getBase()) / 3600000L != hourCount) {
                    hourCount = (int) ((SystemClock.elapsedRealtime() - chronometer.getBase()) / 3600000L);
                    if (hourCount < 10) {
                        timerChronometer.setFormat("0" + hourCount + ":%s");
                        timerChronometer.setText(String.format(Locale.CHINA, "0%1$d:00:00", hourCount));
                    } else {
                        timerChronometer.setFormat(hourCount + ":%s");
                        timerChronometer.setText(String.format(Locale.CHINA, "%1$d:00:00", hourCount));
                    }
                }
            }
        });
    }

    /**
     * 开始或者停止语音对讲
     */
    private void toggleLiveIntercom() {
        // The page is checked once before posting and again on the main thread, because it can go
        // away in between.
        if (isActivityGone()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isActivityGone()) {
                    return;
                }
                if (!liveIntercomActive) {
                    // Reset so that the first error of this talk session shows its hint.
                    permissionRequested.set(false);
                    liveIntercom.start();
                } else {
                    liveIntercom.stop();
                }
            }
        });
    }

    private boolean isMicSwitchOn() {
        // True when no TSL is known, when the device lacks a MicSwitch function, or when the
        // stored switch is on. Only a device that has the function with its switch stored off
        // gives false.
        return currentFunc == null || (currentFunc.getMicSwitch() == null || !currentFunc.getMicSwitch().isHasFunc()) || AppPreferences.getInstance().isMicSwitchOn();
    }

    private boolean isSpeakerSwitchOn() {
        // Same rule as isMicSwitchOn, applied to SpeakerSwitch.
        return currentFunc == null || (currentFunc.getSpeakerSwitch() == null || !currentFunc.getSpeakerSwitch().isHasFunc()) || AppPreferences.getInstance().isSpeakerSwitchOn();
    }


    private void showOpenMicDialog() {
        // Confirming sends MicSwitch=1 through openMicRemote; cancelling changes nothing.
        new CommonDialog.CommonDialogBuilder(this)
            .setMessage((CharSequence) getString(R.string.ipc_main_dialog_open_mic))
            .setSuccessText(getString(R.string.ipc_plan_open))
            .setExitText(getString(R.string.ipc_cancle))
            .setExitColor(getResources().getColor(R.color.ipc_btn_txt_blue))
            .setSuccessColor(getResources().getColor(R.color.ipc_btn_txt_blue))
            .setSuccessListener(new CommonDialog.OnDialogClickListener2() {
                @Override
                public void onClick() {
                    openMicRemote();
                }
            }).show();
    }

    private void openMicRemote() {
        Map<String, Object> map = new HashMap<>();
        map.put("MicSwitch", 1);

        // The stored switch is set and sound is turned on only after the device confirms; a
        // refusal only shows a hint.
        DevicePropertyManager.getInstance().setProperties(iotId, map, new DevicePropertyManager.PropertyCallback("MicSwitch") {
            @Override
            public void onChanged(String key, Object value) {
                //修改本地属性
                AppPreferences.getInstance().setMicSwitch(true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        voxButton.setSelected(true);
                        playerController.setVolume(1F);
                        hintController.showText(R.string.ipc_main_hint_vox_start);
                    }
                });
            }

            @Override
            public void onUnchanged(String key) {
                hintController.showText(R.string.ipc_main_dialog_open_mic_fail);
            }
        });
    }

    private boolean isControlsVisible() {
        return definitionGroupLayout.getVisibility() == View.VISIBLE || definitionExpanded;
    }

    private void showDefinitionList() {

        definitionExpanded = true;
        int num = definitionGroupLayout.getChildCount();
        for (int i = 0; i < num; i++) {
            View view = definitionGroupLayout.getChildAt(i);
            if (view instanceof Button) {
                Button button = (Button) view;
                int backgroundColor;
                int textColor;
                // The selected quality is drawn in blue on the open color; the others are white on
                // the normal color.
                if (isSelectedDefinition(button)) {
                    backgroundColor = getResources().getColor(R.color.ipc_main_definition_open);
                    textColor = getResources().getColor(R.color.ipc_btn_txt_blue);
                } else {
                    backgroundColor = getResources().getColor(R.color.ipc_main_definition_normal);
                    textColor = Color.WHITE;
                }
                button.setBackgroundColor(backgroundColor);
                button.setTextColor(textColor);
            }
        }

        // refreshDefinitionList posts a call that shows the current-quality button.
        ViewVisibilityUtils.show(definitionGroupLayout);
        refreshDefinitionList();
    }

    private boolean checkLocalStorage() {
        // When 100 MB or less is free, returns false and shows a hint, shorter in portrait than in
        // landscape.
        if (hasFreeStorage()) {
            return true;
        }
        int orientation = getResources().getConfiguration().orientation;
        boolean landscape = orientation != Configuration.ORIENTATION_PORTRAIT;
        int messageId = orientation == Configuration.ORIENTATION_PORTRAIT ? R.string.ipc_main_hint_local_storage_none_short : R.string.ipc_main_hint_local_storage_none;
        hintController.showText(messageId);
        return false;
    }

    /**
     * 剩余空间是否大于100M
     *
     * @return true if has free storage remaining
     */
    private boolean hasFreeStorage() {
        // Measures the volume that holds the external storage root.
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize, bytes;
        // The Long getters exist from API 18 on; older versions use the int ones.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = statFs.getBlockSizeLong();
            bytes = statFs.getAvailableBlocksLong();
        } else {
            blockSize = statFs.getBlockSize();
            bytes = statFs.getAvailableBlocks();
        }
        long free = blockSize * bytes;
        // The limit is in decimal megabytes and must be strictly exceeded. 100,999,999 bytes
        // divide to 100 and fail, while 101,000,000 passes.
        return (free / 1000000) > 100;
    }

    private void startStorageCheck() {
        //定时查询本地存储空间是否不足
        if (storageExecutor == null) {
            // Created once. Its threads are named with a running counter, for example
            // storage-scheduled-thread-1.
            storageExecutor = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
                public final AtomicInteger threadCount = new AtomicInteger(0);

                @Override
                public Thread newThread(@NonNull Runnable r) {
                    threadCount.incrementAndGet();
                    Thread thread = new Thread(r);
                    thread.setName("storage-scheduled-thread-" + threadCount.get());
                    return thread;
                }
            });
        }
        // Checks every 5 s, starting after 5 s. A new future is scheduled each time a recording
        // starts.
        storageCheckFuture = storageExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // checkLocalStorage runs on the scheduler thread. On low space, the stop and the
                // file removal are posted to the main thread.
                if (!checkLocalStorage()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopRecord(false);
                            // After the stop is sent, the file at the saved path is deleted if the
                            // controller still reports one.
                            if (recordController != null && !TextUtils.isEmpty(recordController.getSavedPath())) {
                                try {
                                    new File(recordController.getSavedPath()).delete();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            }
        }, 5000, 5000, TimeUnit.MILLISECONDS);
    }

    private void stopStorageCheckTask() {
        if (storageCheckFuture != null) {
            // cancel(true) also interrupts a check that is already running.
            storageCheckFuture.cancel(true);
            storageCheckFuture = null;
        }
    }

    private void initPlayer() {
        playerView = (ZoomableTextureView) findViewById(R.id.player_glsurfaceview);
        // Pinch zoom is capped at 4x.
        playerView.setMaxScale(4);
        playerController = new IpcLivePlayer();
        // Playback starts muted; the vox button turns sound on.
        playerController.setVolume(0);
        playerController.setTextureView(playerView);
        playerView.setOnZoomableTextureListener(new ZoomableTextureView.OnZoomableTextureListener() {
            @Override
            public boolean onDoubleTap(ZoomableTextureView zoomableTextureView, MotionEvent e) {
                // Returns true only in portrait while the page is alive.
                return !(isActivityGone() || ScreenHelper.isLandscape(getResources()));
            }

            @Override
            public boolean onSingleTapConfirmed(ZoomableTextureView zoomableTextureView, MotionEvent e) {
                // A single tap is consumed only when it closes the quality list.
                if (isControlsVisible()) {
                    hideDefinitionList(true);
                    return true;
                } else {
                    return false;
                }
            }


            @Override
            public void onLongPress(ZoomableTextureView zoomableTextureView, MotionEvent e) {

            }

            @Override
            public void onScaleChanged(ZoomableTextureView zoomableTextureView, float scale) {

            }
        });
        playerController.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(PlayerException e) {
                ALog.e("IPCameraActivity", "PlayerException:" + e.toString());
                // Sub codes 1000, 1100 and 1005 retry at once, and 1006 to 1009 retry after 300
                // ms. Any other code leaves the player as it is.
                int code = e.getSubCode();
                switch (code) {
                    case 1000:
                    case 1100:
                    case 1005:
                        scheduleRetry(false);
                        break;
                    case 1006:
                    case 1007:
                    case 1008:
                    case 1009:
                        scheduleRetry(true);
                        break;
                    default:
                        break;
                }
            }
        });
        playerController.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                // Replaced by the listener that each playLive call installs.
                playerController.start();
            }
        });
        playerController.setOnPlayerStateChangedListener(new OnPlayerStateChangedListener() {
            @Override
            public void onPlayerStateChange(int playerState) {
                switch (playerState) {
                    case 1:
                        ALog.w("IPCameraActivity", "STATE_IDLE");
                        break;
                    case 2:
                        // State 2 shows the loading text.
                        showLoadingText();
                        ALog.w("IPCameraActivity", "STATE_BUFFERING");
                        break;
                    case 3:
                        // State 3 resets retries and removes the loading text. In develop mode it
                        // also starts the connect type and rate refreshes and shows the timing
                        // after 3 s.
                        resetRetryCount();
                        hideLoadingText();
                        ALog.w("IPCameraActivity", "STATE_READY");
                        if (isDevelopMode()) {
                            updateConnectType();
                            showPlayerInfo();
                            scheduleShowStreamStats(3000L);
                        }
                        break;
                    case 4:
                        ALog.w("IPCameraActivity", "STATE_ENDED");
                        // If the stream ends during a recording, the controller is told to finish
                        // the file with the same what code stopRecord uses, and the timer is
                        // hidden.
                        if (isRecordReady()) {
                            //录像结束
                            if (recordController != null) {
                                recordController.sendPlayerEndMessage(3, null);
                            }
                            stopStorageCheckTask();
                            hideRecordTimerView();
                        }
                        // Debug refreshes stop on every end of stream.
                        releasePlayerControls();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 隐藏调试信息
     */
    private void releasePlayerControls() {
        // Only develop mode starts these refreshes, so only then are they stopped.
        if (isDevelopMode()) {
            hideConnectType();
            hidePlayerInfo();
            removeStatsMessage();
        }
    }

    private void showConnectionError() {
        // Can be called from player callback threads, so it re-posts itself to the main thread.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showConnectionError();
                }
            });
            return;
        }
        initCoverView();

        if (coverInfoView != null) {
            coverInfoView.setText(R.string.ipc_main_live_error_reconnect);
        }
        ViewVisibilityUtils.show(reconnectButton);
        coverViewStub.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化封面视图
     */
    private void initCoverView() {
        // Inflates the stub once and wires the reconnect button to zoomClickListener.
        if (coverView == null) {
            coverView = coverViewStub.inflate();
            coverInfoView = (TextView) coverView.findViewById(R.id.tv_cover_info);
            reconnectButton = (Button) coverView.findViewById(R.id.btn_reconnect);
            reconnectButton.setOnClickListener(zoomClickListener);
        }
    }

    private void hideCoverView() {
        coverViewStub.setVisibility(View.GONE);
    }

    private void enableVoxButton() {
        voxButton.setAlpha(1F);
        voxButton.setEnabled(true);
    }

    /**
     * Disabled buttons are drawn at half opacity.
     */
    private void disableVoxButton() {
        voxButton.setAlpha(0.5F);
        voxButton.setEnabled(false);
    }

    private void enableSpeakerButton() {
        speakerButton.setAlpha(1F);
        speakerButton.setEnabled(true);
    }

    private void disableSpeakerButton() {
        speakerButton.setAlpha(0.5F);
        speakerButton.setEnabled(false);
    }

    private void showIntercomConnecting() {
        // The animation is the background of speakerAnimationView, which must be an
        // AnimationDrawable for the cast below.
        hintController.showText(R.string.ipc_main_live_intercom_connect);
        ViewVisibilityUtils.show(new View[]{speakerAnimationLayout});
        ((AnimationDrawable) speakerAnimationView.getBackground()).start();
    }


    private boolean isRecordReady() {
        // A recording counts as active while the controller holds a saved path.
        return recordController != null && recordController.hasSavedPath();
    }

    private void toggleRecord() {
        // Starting needs more than 100 MB free. Stopping passes true so the result is announced.
        if (isRecordReady()) {
            stopRecord(true);
        } else {
            if (checkLocalStorage()) {
                startRecordFile();
            }
        }
    }

    private void startRecordFile() {
        if (recordController == null) {
            return;
        }

        // Files go to the app's external Movies directory, which is created if missing, and are
        // named by the current millisecond count plus .mp4.
        File saveDir = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (!saveDir.exists() || !saveDir.isDirectory()) {
            saveDir.mkdirs();
        }
        File saveFile = new File(saveDir, System.currentTimeMillis() + ".mp4");

        // what 2 matches the start-record message that onPause cancels. Success arrives as code 4
        // in onMediaDone.
        recordController.sendStartRecordRequest(2, saveFile.getAbsolutePath());
    }


    private long getRecordSeconds() {
        // Parses the text left on the timer. "00:01:05" gives 0*3600 + 1*60 + 5 = 65. Two fields
        // are read as minutes and seconds, and anything else gives 0.
        String format = timerChronometer.getText().toString();

        if (!TextUtils.isEmpty(format) && format.contains(":")) {
            String[] times;
            int hour = 0;
            int minute = 0;
            int seconds;
            times = format.split(":");
            if (times.length == 3) {
                hour = Integer.parseInt(times[0]);
                minute = Integer.parseInt(times[1]);
                seconds = Integer.parseInt(times[2]);
            } else if (times.length == 2) {
                minute = Integer.parseInt(times[0]);
                seconds = Integer.parseInt(times[1]);
            } else {
                return 0;
            }
            return hour * 3600 + minute * 60 + seconds;
        } else {
            return 0;
        }
    }

    private void showRecordTimer() {
        if (timerLayout != null && timerLayout.getVisibility() != View.VISIBLE) {
            timerLayout.setVisibility(View.VISIBLE);
        }
        if (timerImageView != null) {
            timerImageView.startAnimation(blinkAnimation);
        }
        if (timerChronometer != null) {
            // Each recording restarts the hour count and the "00:" prefix, and sets the base to
            // now.
            hourCount = 0;
            if (!"00:%s".equals(timerChronometer.getFormat())) {
                timerChronometer.setFormat("00:%s");
            }
            timerChronometer.setBase(SystemClock.elapsedRealtime());
            timerChronometer.start();
        }
        recordButton.setSelected(true);
    }

    private void hideRecordTimerView() {
        if (timerLayout != null && View.INVISIBLE != timerLayout.getVisibility()) {
            timerLayout.setVisibility(View.INVISIBLE);
        }
        if (timerImageView != null) {
            timerImageView.clearAnimation();
        }
        if (timerChronometer != null) {
            timerChronometer.stop();
        }
        recordButton.setSelected(false);
    }

    private void showLoadingText() {
        loadingTextView.setVisibility(View.VISIBLE);
    }

    private void hideLoadingText() {
        // Posted because it can be called from player threads. The view is skipped once the page
        // is finishing or destroyed.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
                    return;
                }
                loadingTextView.setVisibility(View.GONE);
            }
        });
    }

    private void resetRetryCount() {
        retryCount = 0;
    }

    private boolean canRetry() {
        // Automatic retries stop once the page is stopped or ten attempts have been counted.
        return (!isStoppedOrDestroyed() && retryCount < maxRetryCount);
    }

    private void startLive() {
        playLive(true);
    }

    private boolean isDevelopMode() {
        // Debug views need both the develop config and the stored debug flag.
        return IPCConfigManager.getInstance().getDevelop() &&
            AppPreferences.getInstance().isDebugMode();
    }

    private void releaseOnStop() {
        // Clears the window flag added in keepScreenOn, then stops the stream.
        stopRecord(false);
        ScreenOnHelper.clearKeepScreenOn(this);
        if (playerController != null) {
            playerController.stop();
        }
    }

    private void captureSnapshot() {
        if (recordController != null) {
            // what 1 matches the capture message that onPause cancels; the results come back to
            // onMediaResult.
            recordController.sendCaptureRequest(1);
        }
    }

    /**
     * 显示标题栏、云台区域和事件区域
     */
    private void showControlsSmall() {
        // Unlike showControls, these toggle the header, the PTZ container and the event entries
        // together for orientation changes.
        ViewVisibilityUtils.show(header, containerLayout, lookEventLayout);
    }

    /**
     * 隐藏标题栏、云台区域和事件区域
     */
    private void hideControlsSmall() {
        ViewVisibilityUtils.hide(header, containerLayout, lookEventLayout);
    }


    private void hideSystemUi() {

        // Can run delayed from uiHandler, so the page is checked first.
        if (isActivityGone()) {
            ALog.w("IPCameraActivity", "hideSystemUI isActivityFinished");
            return;
        }
        ALog.w("IPCameraActivity", "hideSystemUI");
        if (null != systemUiController) {
            // The tint is turned off and the content's top padding removed, so the video reaches
            // the top edge.
            systemUiController.setTintEnabled(false);
            FrameLayout content = (FrameLayout) findViewById(android.R.id.content);
            //为了消除间隙
            content.getChildAt(0).setPadding(0, 0, 0, 0);
        }
        ScreenHelper.hideSystemUi(getWindow());
    }

    private void showSystemUi() {

        if (isActivityGone()) {
            return;
        }

        ScreenHelper.showSystemUi(getWindow());

        if (null != systemUiController) {
            // The tint is turned back on and the content is padded by the status bar height, so it
            // starts below the bar.
            systemUiController.setTintEnabled(true);

            FrameLayout content = (FrameLayout) findViewById(android.R.id.content);
            //为状态栏留出高度
            content.getChildAt(0).setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0);
        }
    }

    private void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private boolean hasStoragePermissionNow() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            == PackageManager.PERMISSION_GRANTED;
    }

    private boolean shouldShowPermissionRationale() {
        // True only when every permission would still show its prompt; the first false ends the
        // check.
        for (String permission : this.permissions) {
            boolean shouldShowRequestPermissionRationale = ActivityCompat
                .shouldShowRequestPermissionRationale(this, permission);
            if (!shouldShowRequestPermissionRationale) {
                return false;
            }
        }
        return true;
    }


    private void requestStoragePermissions() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCodeStorage);
    }


    private void updateConnectType() {
        if (isActivityGone()) {
            return;
        }

        StreamConnectType connectTypeNew = playerController.getStreamConnectType();
        // The label is rewritten only when it is hidden or when the type value has changed.
        if (connectTypeView != null && (connectTypeView.getVisibility() != View.VISIBLE || connectType != connectTypeNew.getValue())) {
            connectType = connectTypeNew.getValue();
            connectTypeView.setVisibility(View.VISIBLE);
            connectTypeView.setText("●" + connectTypeNew);
        }
        // Reschedules itself every 3 s until hideConnectType removes what 0.
        uiHandler.sendEmptyMessageDelayed(0, 3000);
    }

    private void hideConnectType() {
        if (isActivityGone()) {
            return;
        }
        if (uiHandler != null) {
            uiHandler.removeMessages(0);
        }
        if (!isPageDestroyed() && !isFinishing()) {
            connectTypeView.setVisibility(View.GONE);
            connectTypeView.setText("");
        }
    }

    private void showPlayerInfo() {
        if (isActivityGone()) {
            return;
        }
        playerInfoView.setVisibility(View.VISIBLE);
        // updatePlayerInfo then repeats every second through what 1.
        updatePlayerInfo();
    }

    private void hidePlayerInfo() {
        if (isActivityGone()) {
            return;
        }
        playerInfoView.setVisibility(View.GONE);
        if (uiHandler != null) {
            uiHandler.removeMessages(1);
        }
    }

    private void removeStatsMessage() {
        if (uiHandler != null) {
            uiHandler.removeMessages(2);
        }
    }

    private void setVideoPanelHeight(int height) {
        ViewGroup.LayoutParams lp = topBigContainer.getLayoutParams();
        lp.height = height;
        topBigContainer.setLayoutParams(lp);
    }

    public void refreshDefinitionList() {
        // Posted so it can be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewVisibilityUtils.show(currentDefinitionButton);
            }
        });
    }

    private void initPtzPad(int ptzAreaHeight) {
        //设置 PTZ 布局显示和属性
        int ptzPanelSize = (int) ScreenHelper.getScreenWidth(this) / 2;
        // The pad is half the screen width, but no taller than the container minus 30 dp on each
        // side. A width of 1080 gives 540; a 500 px container at density 3 caps it to 500 - 180 =
        // 320.
        int ptzSideSpace = (int) ScreenHelper.dpToPx(this, 30) * 2;
        if (ptzPanelSize > ptzAreaHeight - ptzSideSpace) {
            ptzPanelSize = ptzAreaHeight - ptzSideSpace;
        }
        PtzPadParams params = new PtzPadParams(R.drawable.ipc_main_ptz_pad, R.drawable.ipc_main_ptz_control_ball);
        float padSize = ptzPanelSize;
        params.setPadSize(padSize, padSize);

        params.setBallSize(padSize, padSize);

        // 箭头
        int arrowSize = ptzPanelSize / 2;
        // The arrows are half the pad wide and 1/3.5 of that high; for example, 160 gives 160 by
        // 45.
        params.setArrowSize(arrowSize, (int) (arrowSize / 3.5));

        params.setArrowResource(R.drawable.ipc_main_ptz_arrow);
        ptzControlView = new PtzControlView(IPCameraActivity.this);
        ptzControlView.setParams(params);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ptzPanelSize, ptzPanelSize);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        ptzControlView.setLayoutParams(layoutParams);

        ptzControlView.setUselessSpace(0.25f);
        ptzControlView.setListener(new PtzControlView.IPtzActionListener() {

            @Override
            public void click(int direction) {
            }

            @Override
            public void down() {
            }

            @Override
            public void directUpChanged(double percent) {
                // Drag distance maps to a speed of 0 to 5 by truncation, so 0.5 gives 2 and 1.0
                // gives 5. Up, down, right and left send actions 1, 2, 3 and 4.
                sendPtzAction(1, (int) (percent * 5));
            }

            @Override
            public void directRightChanged(double percent) {
                sendPtzAction(3, (int) (percent * 5));
            }

            @Override
            public void directBottomChanged(double percent) {
                sendPtzAction(2, (int) (percent * 5));
            }

            @Override
            public void directLeftChanged(double percent) {
                sendPtzAction(4, (int) (percent * 5));
            }
        });

        // Added after the first layout, because its size depends on the container height.
        containerLayout.addView(ptzControlView);

        ptzControlView.setVisibility(View.VISIBLE);

    }

    private void showStreamStats() {
        if (isActivityGone()) {
            return;
        }
        // Times come from the player's statistics in ms, and each step is shown relative to the
        // prepare time.
        org.json.JSONObject jsonObject = playerController.getStatisticsInfo();
        long total = jsonObject.optLong("first_iframe_in_ms");
        long dnsTime = jsonObject.optLong("prepare_time_in_ms");
        long dnsEndTime = jsonObject.optLong("rtmp_connected_time_in_ms");
        long rtcTime = jsonObject.optLong("p2p_connected_time_in_ms");
        long p2pTime = jsonObject.optLong("switch_to_p2p_stream_time_in_ms");
        // A total under 800 ms is green, under 1500 ms yellow, and red otherwise.
        if (total < 800) {
            loadingTimeView.setTextColor(Color.GREEN);
        } else if (total < 1500) {
            loadingTimeView.setTextColor(Color.YELLOW);
        } else {
            loadingTimeView.setTextColor(Color.RED);
        }
        final StringBuilder sb = new StringBuilder();
        sb.append(" 总耗时：").append(total).append("\n");
        sb.append(" 取地址：").append(dnsTime).append(";\n");
        // Which lines appear depends on which of rtcTime and dnsEndTime is non-zero. When both are
        // set, the first-frame wait is measured from dnsEndTime.
        if (rtcTime != 0 && dnsEndTime == 0) {
            sb.append(" p2p连接：").append(rtcTime - dnsTime).append(";\n");
            sb.append(" 等首帧：").append(total - rtcTime).append("\n");
        }
        if (rtcTime == 0 && dnsEndTime != 0) {
            sb.append(" 云转连接：").append(dnsEndTime - dnsTime).append(";\n");
            sb.append(" 等首帧：").append(total - dnsEndTime).append("\n");
        }
        if (rtcTime != 0 && dnsEndTime != 0) {
            sb.append(" 云转连接：").append(dnsEndTime - dnsTime).append(";\n");
            sb.append(" p2p连接：").append(rtcTime - dnsTime).append(";\n");
            sb.append(" 等首帧：").append(total - dnsEndTime).append("\n");
        }
        if (p2pTime != 0) {
            sb.append(" 切换到P2P：").append(p2pTime - dnsTime).append(";");
        }
        ViewVisibilityUtils.show(loadingTimeView);
        loadingTimeView.setText(sb.toString());
    }

    private void initShotHelper() {
        // Created once after the first layout, targeting the shot preview view.
        if (imagePreviewHelper == null) {
            imagePreviewHelper = new ImageAnimator.Builder().setTarget(shotImageView)
                .build();
        }
    }

    private void initCaptureCallbacks() {
        // Codes 1 and 2 show capture failure hints. Code 3 shows success and hands the bitmap and
        // path to the preview animator. Results that arrive after the page stops are dropped.
        captureCallback = new MediaResultListener() {
            @Override
            public void onMediaResult(int subType, int errorCode, Bitmap bitmap, String filePath) {
                if (isStoppedOrDestroyed()) {
                    return;
                }
                if (1 == errorCode) {
                    hintController.showText(R.string.ipc_main_hint_capture_fail);
                } else if (2 == errorCode) {
                    hintController.showText(R.string.ipc_main_hint_capture_save_fail);
                } else if (3 == errorCode) {
                    //显示一个提示
                    showToastRes(R.string.ipc_main_hint_pic_video_success);
                    hintController.hide();

                    if (imagePreviewHelper != null) {
                        //设置图片
                        imagePreviewHelper.setImage(bitmap, filePath);
                    }
                }
            }

            @Override
            public void onMediaDone(int subType, int errorCode) {
                if (isStoppedOrDestroyed()) {
                    return;
                }
                // Code 4 confirms that recording started, which starts the timer and the storage
                // check. Codes 5 and 8 show recording failure hints.
                if (5 == errorCode) {
                    hintController.showText(R.string.ipc_main_hint_record_fail);
                } else if (8 == errorCode) {
                    hintController.showText(R.string.ipc_main_hint_record_save_fail);
                } else if (4 == errorCode) {
                    showRecordTimer();
                    startStorageCheck();
                }
            }

            @Override
            public void onMediaResultExtra(int subType, int errorCode, Bitmap bitmap, String filePath, Bundle extra) {
                // showInfo is the flag stopRecord put into the bundle. It is true for a user stop
                // and false for automatic stops, which stay silent.
                boolean showInfo = extra != null && extra.getBoolean("showInfo");

                if (7 == errorCode) {
                    if (showInfo && !isStoppedOrDestroyed()) {
                        hintController.showText(R.string.ipc_main_hint_record_save_fail);
                    }
                } else if (6 == errorCode) {
                    if (showInfo && !isStoppedOrDestroyed()) {
                        //显示一个提示
                        showToastRes(R.string.ipc_main_hint_pic_video_success);
                        hintController.hide();

                        if (imagePreviewHelper != null) {
                            //设置图片
                            imagePreviewHelper.setImage(bitmap, filePath);
                        }
                    }
                    // Code 6 adds the saved file to the album even when no hint is shown; code 9
                    // does the same without a preview.
                    recordEvent(filePath);
                } else if (9 == errorCode) {
                    recordEvent(filePath);
                }
            }

        };

        // Must run after initPlayer, because the handler is bound to playerController.
        recordController = new AsyncMediaHandler(playerController, captureCallback);
    }

    private void initDefinitionViews() {
        definitionScrollView = (NestedScrollView) findView(R.id.nsv_definition);
        currentDefinitionButton = (Button) findViewById(R.id.cur_definition_btn);
        definitionGroupLayout = (LinearLayout) findViewById(R.id.definition_group_ll);
        currentDefinitionButton.setOnClickListener(definitionClickListener);
        // Button and list share one width, fitting the text "高清..." plus 31 dp.
        int width = (int) (currentDefinitionButton.getPaint().measureText("高清...") + ScreenHelper.dpToPx(this.activeActivity, 31.0F));
        RelativeLayout.LayoutParams btParam = (RelativeLayout.LayoutParams) currentDefinitionButton.getLayoutParams();
        btParam.width = width;
        currentDefinitionButton.setLayoutParams(btParam);
        RelativeLayout.LayoutParams svParam = (RelativeLayout.LayoutParams) definitionScrollView.getLayoutParams();
        svParam.width = width;
        definitionScrollView.setLayoutParams(svParam);
        registerTslListener();
        // The buttons are built from the current TSL before the text is set, because
        // getDefinitionText looks the label up among those buttons.
        applyDefinitionList(currentFunc = TSLManager.getInstance().getTsl(iotId, productKey));
        updateVoiceIntercom(currentFunc);
        updateDefinitionText(definitionIndex);
        hideDefinitionList(false);
    }


    private void initLiveIntercom() {
        permissionRequested = new AtomicBoolean(false);
        // One intercom object lives for the whole page. toggleLiveIntercom starts and stops it,
        // and onDestroy releases it.
        liveIntercom = new LiveIntercomV2(IPCameraActivity.this, iotId,
            LiveIntercomV2.LiveIntercomMode.DoubleTalk, AudioParams.AUDIOPARAM_MONO_8K_G711A);

        liveIntercom.setMute(true);

        liveIntercom.setLiveIntercomV2Listener(new LiveIntercomV2Listener() {
            @Override
            public void onTalkReady() {
                // When talk is ready, the speaker button is enabled and selected, and the
                // connecting hint and animation appear.
                enableSpeakerButton();
                setSpeakerSelected(true);
                showIntercomConnecting();
            }

            @Override
            public void onError(LiveIntercomException liveIntercomException) {
                ALog.e("IPCameraActivity", "code:" + liveIntercomException.getCode() + " msg:" + liveIntercomException.getMessage());

                // compareAndSet lets only the first error after a start show the hint and restore
                // the button; later errors stay silent.
                boolean s = permissionRequested.compareAndSet(false, true);
                if (s) {
                    hintController.showText(R.string.ipc_main_live_intercom_error);
                    setSpeakerSelected(false);
                    enableSpeakerButton();
                }
            }

            /**
             * 录音数据回调
             *
             * @param bytes        录音数据
             * @param i            i
             * @param sampleRateHz e
             */
            @Override
            public void onRecordBufferReceived(byte[] bytes, int i, int sampleRateHz) {
                Log.d("IPCameraActivity", "onBufferReceived:" + sampleRateHz);
            }

            /**
             * 结束对讲
             */
            @Override
            public void onRecordEnd() {
                // Sound goes back to what the vox button says, and the stream type back to 3. A
                // hint left by an earlier error stays visible.
                liveIntercomActive = false;
                //将声音还原回去
                playerController.setVolume(voxButton.isSelected() ? 1 : 0);
                playerController.setStreamType(3);
                setSpeakerSelected(false);
                enableVoxButton();
                endSpeakerAnimation(permissionRequested.get());
                enableSpeakerButton();
                // Switches turned on for this talk are set back to 0.
                resetAudioSwitches();

            }

            /**
             * 开始对讲
             */
            @Override
            public void onRecordStart() {
                // While talking, playback volume is forced on and stream type 0 is used. Vox and
                // speaker stay disabled until onRecordEnd.
                playerController.setVolume(1);
                playerController.setStreamType(0);
                disableVoxButton();
                disableSpeakerButton();
                liveIntercomActive = true;
            }
        });

    }

    /**
     * 对讲结束后把打开过的开关属性还原
     */
    private void resetAudioSwitches() {
        // Every stored switch is set to 0 in place, and the same map is sent. Either answer clears
        // the map, so a second call sends nothing.
        if (pendingPropertyMap != null && pendingPropertyMap.size() > 0) {
            for (Map.Entry<String, Object> entry : pendingPropertyMap.entrySet()) {
                entry.setValue(0);
            }

            DevicePropertyManager.getInstance().setProperties(iotId, pendingPropertyMap, new DevicePropertyManager.PropertyCallback() {
                @Override
                public void onChanged(String key, Object value) {
                    pendingPropertyMap.clear();
                }

                @Override
                public void onUnchanged(String key) {
                    pendingPropertyMap.clear();
                }
            });
        }

    }


    /**
     * 注册TSL的监听
     */
    private void registerTslListener() {
        // The listener is created once; each call registers it again for productKey.
        if (tslChangeListener == null) {
            tslChangeListener = new ITSLChangeListener() {
                @Override
                public void onChanged(Func tsl) {
                    // A pushed TSL may lack a StreamVideoQuality entry, which logs as "null".
                    ALog.w("tsl", String.valueOf(tsl.getStreamVideoQuality()));
                    // A pushed TSL replaces currentFunc and rebuilds the quality list, PTZ and
                    // intercom controls; each of those moves itself to the main thread.
                    currentFunc = tsl;
                    applyDefinitionList(currentFunc);
                    updatePtzControls(currentFunc);
                    updateVoiceIntercom(currentFunc);
                }
            };
        }
        TSLManager.getInstance().registerTSLChangedListener(productKey, tslChangeListener);
    }

    private void applyDefinitionDelayed(final int index) {
        // Always posts, even from the main thread, so the update runs after the work in progress.
        uiHandler.post(() -> applyDefinition(index));
    }

    private void updateDefinitionText(int index) {
        definitionIndex = index;
        String newButtonText = getDefinitionText(index);
        currentDefinitionButton.setText(newButtonText);
    }


    private void setStreamQuality(int index) {
        // Only values 0 to 3 are sent; anything else is ignored without feedback.
        if (index < 0 || index > 3) {
            return;
        }
        ensureStreamCallback();
        Map<String, Object> map = new HashMap<>();
        map.put("StreamVideoQuality", index);
        DevicePropertyManager.getInstance().setProperties(iotId, map, streamQualityCallback);
    }

    public void showControls() {
        if (!isActivityGone()) {
            // hideControls makes the PTZ container invisible but keeps its space, unlike
            // hideControlsSmall.
            ViewVisibilityUtils.show(containerLayout);
        }
    }

    public void hideControls() {
        if (!isActivityGone()) {
            ViewVisibilityUtils.setInvisible(containerLayout);
        }
    }

    private void setCardVideosEnabled(final boolean enabled) {
        // Moves to the main thread, and skips the move once the page is finishing or destroyed.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            if (!isFinishing() && !isPageDestroyed()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setCardVideosEnabled(enabled);
                    }
                });
            }
            return;
        }
        cardVideosLayout.setEnabled(enabled);
        cardVideosLayout.setAlpha(enabled ? 1.0f : 0.5f);
    }

    private String getDefinitionText(int index) {
        // Every child must carry an int tag. Returns null when no button has the index, and
        // setText then shows an empty label.
        int num = definitionGroupLayout.getChildCount();
        for (int i = 0; i < num; i++) {
            View view = definitionGroupLayout.getChildAt(i);
            int tag = (int) view.getTag();
            if (tag == index && view instanceof TextView) {
                TextView textView = (TextView) view;
                return textView.getText().toString();
            }
        }
        return null;
    }

    private void endSpeakerAnimation(boolean abort) {
        // After an error the hint is kept, so the error stays visible.
        if (!abort) {
            hintController.hide();
        }
        ViewVisibilityUtils.setInvisible(speakerAnimationLayout);
        ((AnimationDrawable) speakerAnimationView.getBackground()).stop();
    }

    private void setSpeakerSelected(boolean selected) {
        ViewVisibilityUtils.setSelected(speakerButton, selected);
    }

    private void applyDefinition(int index) {
        hideDefinitionList(false);
        updateDefinitionText(index);
    }

    private void updatePreview(boolean landscape) {
        updatePreviewPivot(landscape);
    }

    private void updatePreviewPivot(boolean landscape) {
        if (isActivityGone()) {
            return;
        }
        // The pivot sits at the left edge and the bottom in portrait. In landscape it is the
        // bottom minus 4/3 of videoTopMargin, so height 300 and margin 60 give 220. The view is
        // then moved left by its own width.
        shotImageView.setPivotX(0f);
        shotImageView.setPivotY(landscape ?
            shotImageView.getHeight() - videoTopMargin * 4.0f / 3.0f :
            shotImageView.getHeight());
        shotImageView.setTranslationX(-shotImageView.getWidth());
    }


    private void hideDefinitionList(boolean animated) {
        definitionExpanded = false;
        // Animated hides take 250 ms; the instant form sets INVISIBLE, which keeps the list's
        // space.
        if (animated) {
            ViewAnimationUtils.setVisibilityAnimated(definitionGroupLayout,
                ViewAnimationUtils.VisibilityState.STATE_HIDDEN, 250L);
        } else {
            definitionGroupLayout.setVisibility(View.INVISIBLE);
        }
        // The button text is refreshed from definitionIndex on every hide.
        currentDefinitionButton.setText(getDefinitionText(definitionIndex));
    }


    public void showToastRes(int stringId) {
        showToast(getResources().getString(stringId));
    }

    @Override
    public void initViews() {
        // Order matters: initDefinitionViews needs the ids read in checkArguments, PTZ and preview
        // setup wait for the first layout, and initCaptureCallbacks needs the player from
        // initPlayer.
        super.initViews();
        initHeader();
        coverViewStub = (ViewStub) findViewById(R.id.vs_panel_cover);
        topBigContainer = (RelativeLayout) findViewById(R.id.top_big_container_rl);
        leftControlHolder = findViewById(R.id.v_holder_control_left);
        rightControlHolder = findViewById(R.id.v_holder_control_right);
        videoPanelLayout = (RelativeLayout) findViewById(R.id.video_panel_tb);
        // 高度 = 屏宽 * 9 / 16 + 54dp
        playerHeight = (int) ((int) ScreenHelper.getScreenWidth(this) * 9.0 / 16.0) + (int) ScreenHelper.dpToPx(this, 54.0F);
        ViewGroup.LayoutParams layoutParams = topBigContainer.getLayoutParams();
        layoutParams.height = playerHeight;
        topBigContainer.setLayoutParams(layoutParams);
        loadingTextView = (TextView) findViewById(R.id.loading_tv);
        speakerAnimationLayout = (FrameLayout) findViewById(R.id.fl_speaker_animation);
        speakerAnimationView = (ImageView) findViewById(R.id.iv_speaker_animation);
        initTimer();
        connectTypeView = (TextView) findViewById(R.id.player_connect_type_tv);
        playerInfoView = (TextView) findViewById(R.id.player_info_tv);
        loadingTimeView = (TextView) findViewById(R.id.player_stream_loading_time);
        bottomHintView = (TextView) findViewById(R.id.bottom_hint_tv);
        hintController = new HintController(this, bottomHintView);
        zoomButton = (ImageButton) findViewById(R.id.zoom_bt);
        zoomButton.setOnClickListener(zoomClickListener);
        voxButton = (ImageButton) findViewById(R.id.vox_bt);
        captureButton = (ImageButton) findViewById(R.id.capture_bt);
        recordButton = (ImageButton) findViewById(R.id.record_bt);
        speakerFrame = (FrameLayout) findViewById(R.id.speaker_fl);
        speakerButton = (ImageButton) findViewById(R.id.speaker_bt);
        shotImageView = (ImageView) findViewById(R.id.iv_shot);
        // Posted so the view has its measured size before the pivot is set.
        shotImageView.post(new Runnable() {
            @Override
            public void run() {
                updatePreviewPivot(false);
            }
        });
        albumLayout = (LinearLayout) findViewById(R.id.album_ll);
        cardVideosLayout = (LinearLayout) findViewById(R.id.card_videos_ll);
        alarmVideosLayout = (LinearLayout) findViewById(R.id.alarm_videos_ll);
        voxButton.setOnClickListener(buttonClickListener);
        captureButton.setOnClickListener(buttonClickListener);
        recordButton.setOnClickListener(buttonClickListener);
        speakerButton.setOnClickListener(buttonClickListener);
        albumLayout.setOnClickListener(zoomClickListener);
        cardVideosLayout.setOnClickListener(zoomClickListener);
        alarmVideosLayout.setOnClickListener(zoomClickListener);
        shotImageView.setOnClickListener(zoomClickListener);
        mobileNetworkTipsView = (TextView) findViewById(R.id.player_mobile_network_tips);
        makeEventLayout = (LinearLayout) findViewById(R.id.make_event_rl);
        lookEventLayout = (LinearLayout) findViewById(R.id.look_event_ll);
        containerLayout = (RelativeLayout) findViewById(R.id.container);
        initDefinitionViews();
        blinkAnimation = AnimationUtils.loadAnimation(this, R.anim.ipc_alpha_loop);
        // Runs once after the first layout, removing itself, to read the measured heights.
        topBigContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    topBigContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    topBigContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                videoTopMargin = makeEventLayout.getHeight();
                int containerHeight = containerLayout.getHeight();
                int hintWidth = bottomHintView.getWidth();
                int hintHeight = bottomHintView.getHeight();
                // The animation frame is as wide as the hint view plus the text of the speaker
                // hint, and as tall as the hint.
                int animationWidth = (int) (hintWidth + bottomHintView.getPaint()
                    .measureText(getString(R.string.ipc_main_hint_speaker)));
                ViewGroup.LayoutParams params = speakerAnimationLayout.getLayoutParams();
                params.width = animationWidth;
                params.height = hintHeight;
                speakerAnimationLayout.setLayoutParams(params);
                // The PTZ pad is sized from the container height, then shown or hidden by
                // updatePtzControls.
                initPtzPad(containerHeight);
                updatePtzControls(currentFunc);
                initShotHelper();
            }
        });
        initPlayer();
        initCaptureCallbacks();
    }

    private void showSettingsDialog(String message) {
        new CommonDialog.CommonDialogBuilder(this)
            .setMessage((CharSequence) message)
            .setSuccessText("设置")
            .setExitText("取消")
            .setSuccessListener(new CommonDialog.OnDialogClickListener2() {
                @Override
                public void onClick() {
                    // Opens this app's details page in the system settings.
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                }
            }).show();
    }

    public void requestPermissionsIfNeeded() {
        if (!hasAllPermissions(permissions)) {
            ActivityCompat.requestPermissions(this, permissions, requestCodeAll);
        }
    }

    private void playLive(boolean showLoading) {
        ALog.d("IPCameraActivity", "playLive");
        // A stopped or destroyed page ends retries by setting retryCount to the maximum.
        if (isStoppedOrDestroyed()) {
            retryCount = maxRetryCount;
            return;
        }
        retryCount++;
        boolean liveOption = AppPreferences.getInstance().isLiveOptionEnabled();
        // The data source uses the stored live option; the remaining arguments are fixed.
        playerController.setIpcLiveDataSource(iotId, 0, false, 0, liveOption);
        if (showLoading) {
            keepScreenOn();
            hideCoverView();
            showLoadingText();
        }
        // Each call installs a new prepared listener, replacing the one from initPlayer, so the
        // loading time view follows develop mode before start.
        playerController.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                if (isDevelopMode()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingTimeView.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingTimeView.setVisibility(View.INVISIBLE);
                        }
                    });
                }
                playerController.start();
            }
        });
        // Start happens in onPrepared; errors come back to the OnErrorListener set in initPlayer.
        playerController.prepare();
    }

    private void stopRecord(boolean showInfo) {
        if (recordController == null) {
            return;
        }
        // Storage checks stop first, then the controller is asked to finish the file with what 3
        // and the bundle. The timer is hidden at once, without waiting for the result.
        stopStorageCheckTask();
        Bundle bundle = new Bundle();
        bundle.putBoolean("showInfo", showInfo);
        recordController.sendStopMessage(3, bundle);
        hideRecordTimerView();
    }

    private void scheduleRetry(boolean delayed) {
        // Once retries are used up, the cover with the reconnect button replaces the loading text.
        if (canRetry()) {
            if (delayed) {
                uiHandler.postDelayed(retryRunnable, 300L);
            } else {
                Log.e("IPCameraActivity", "autoRetry   retryCount:" + retryCount);
                playLive(true);
            }
        } else {
            showConnectionError();
            hideLoadingText();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ipc_activity_main;
    }

    @Override
    public boolean checkArguments(Bundle bundle) {
        // The page joins the activity stack before the bundle is checked, even when the check
        // fails.
        ActivityStackManager.getInstance().addActivity(this);
        if (bundle == null) {
            showToast(getString(R.string.ipc_main_hint_none_info));
            return false;
        }
        // iotId is read inside the call and also serves as the default, so a bundle without
        // productKey gets productKey equal to iotId.
        productKey = bundle.getString("productKey", iotId = bundle.getString("iotId"));
        iotTitle = bundle.getString("iotTitle");
        connectType = -1;
        uiHandler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case 0:
                        updateConnectType();
                        break;
                    case 1:
                        updatePlayerInfo();
                        break;
                    case 2:
                        showStreamStats();
                        break;
                    default:
                        break;
                }
            }
        };
        // Both ids must be non-empty before the base class check runs.
        if (!TextUtils.isEmpty(iotId) && !TextUtils.isEmpty(productKey)) {
            ALog.d("IPCameraActivity",
                "iotId:" + iotId + "    isDevelop:" + IPCConfigManager.getInstance().getDevelop()
                    + "    isDebugInfoShown:" + AppPreferences.getInstance().isDebugMode());
            return super.checkArguments(bundle);
        }
        showToast(getString(R.string.ipc_main_hint_none_info));
        return false;
    }

    public void updatePlayerInfo() {
        if (isActivityGone()) {
            return;
        }
        PlayInfo info = playerController.getCurrentPlayInfo();
        // The bit rate is divided by 1024 and then by 8 before the KB/s label; for example,
        // 2,097,152 gives 256.
        playerInfoView.setText(info.frameRate + "fps\n" + info.bitRate / 1024 / 8 + "KB/s");
        uiHandler.sendEmptyMessageDelayed(1, 1000L);
    }

    @Override
    public void initHeader() {
        super.initHeader();
        header.setTitle(iotTitle);
        header.setRightListener(new UniversalHeader.ClickListener() {
            @Override
            public void onRightClick() {
                // Settings open only while the header's right view is enabled.
                if (header.getRightView().isEnabled()) {
                    SettingActivity.start(IPCameraActivity.this, iotId, productKey);
                }
            }
        });
        header.setLeftListener(new UniversalHeader.BackListener() {
            @Override
            public void onBack() {
                onBackPressed();
            }
        });
        header.setRightLongListener(new UniversalHeader.LongClickListener() {
            @Override
            public void onRightLongClick() {
                // A long press opens the detection time plan page.
                DetectTimeSpanPlanActivity.launch(IPCameraActivity.this, iotId, true);
            }
        });
    }

    private void recordEvent(String filePath) {
        // The duration passed is the timer text in seconds times 1000, read after the timer has
        // stopped.
        ScreenHelper.saveVideoToAlbum(this, filePath, getRecordSeconds() * 1000L);
    }

    private void applyDefinitionList(final Func func) {
        // TSL callbacks may arrive on other threads, so the call re-posts itself to uiHandler.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    applyDefinitionList(func);
                }
            });
            return;
        }
        ALog.w("tsl", func != null ? func.toString() : "tsl is null");
        if (isActivityGone()) {
            return;
        }
        // The old buttons are removed after the list is hidden. One button is then added per param
        // whose value is numeric; non-numeric values are skipped.
        hideDefinitionList(false);
        if (definitionGroupLayout != null && definitionGroupLayout.getChildCount() > 0) {
            definitionGroupLayout.removeAllViews();
        }
        if (func != null) {
            FuncInfo streamVideoQuality = func.getStreamVideoQuality();
            if (streamVideoQuality != null && streamVideoQuality.isHasFunc()) {
                List params = streamVideoQuality.getParams();
                if (params != null && params.size() != 0) {
                    for (InterParam param : (List<InterParam>) params) {
                        String value = param.getValue();
                        if (DigitUtils.isNumeric(value)) {
                            addDefinitionButton(definitionGroupLayout, param.getDesc(), Integer.parseInt(value));
                        }
                    }
                    // A stored quality is applied once the buttons exist. A result of
                    // Integer.MIN_VALUE means nothing is stored, and nothing is applied.
                    int savedQuality = AppPreferences.getInstance().getSavedQuality(String.valueOf(Integer.MIN_VALUE));
                    if (savedQuality != Integer.MIN_VALUE) {
                        applyDefinitionDelayed(savedQuality);
                    }
                }
            }
        }
    }

    private void updatePtzControls(final Func func) {
        LogUtil.w("IPCameraActivity", func == null ? "tsl = null" : func.toString());
        // Re-posts itself to the main thread, as applyDefinitionList does.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    updatePtzControls(func);
                }
            });
            return;
        }
        if (!isActivityGone() && func != null) {
            FuncInfo ptzActionControl = func.getPtzActionControl();
            if (ptzActionControl != null && ptzActionControl.isHasFunc()) {
                List params = ptzActionControl.getParams();
                // The PTZ feature must list exactly one param, and that param's value string
                // chooses the pad mode.
                if (params != null && params.size() == 1) {
                    String value = ((InterParam) params.get(0)).getValue();
                    if (TextUtils.isEmpty(value)) {
                        return;
                    }
                    //按支持的方向位数选择云台模式
                    if (value.startsWith("11111111")) {
                        // Eight leading 1s select 65298 and four select 65297. The longer prefix
                        // is tested first because it also starts with four 1s. For example,
                        // "11110000" gives 65297, and "10000000" hides the pad.
                        sendPtzMoveMode(65298);
                    } else if (value.startsWith("1111")) {
                        sendPtzMoveMode(65297);
                    } else {
                        hideControls();
                    }
                    return;
                }
            }
            // A missing feature or a param count other than one hides the PTZ container; a null
            // TSL changes nothing.
            hideControls();
        }
    }


    private void addDefinitionButton(ViewGroup layout, String name, int index) {
        // Entries without a name get no button.
        if (layout == null || TextUtils.isEmpty(name)) {
            return;
        }

        Button button = new Button(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        button.setTextSize(12);
        button.setText(name);
        button.setMinimumHeight(0);
        button.setMinimumWidth(0);
        button.setAllCaps(false);
        button.setEllipsize(TextUtils.TruncateAt.END);
        //设置按钮间距
        int itemVerticalPadding = (int) ScreenHelper.dpToPx(this, 6);
        int itemHorizontalPadding = (int) ScreenHelper.dpToPx(this, 14);
        button.setPadding(itemHorizontalPadding, itemVerticalPadding, itemHorizontalPadding, itemVerticalPadding);
        button.setTextColor(getResources().getColor(android.R.color.white));
        button.setSingleLine();
        button.setGravity(Gravity.CENTER);
        button.setBackgroundColor(Color.TRANSPARENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Removes the default press elevation animation from Lollipop on.
            button.setStateListAnimator(null);
        }
        // The tag is the quality value read by definitionItemClickListener, getDefinitionText and
        // isSelectedDefinition.
        button.setTag(index);
        button.setOnClickListener(definitionItemClickListener);
        layout.addView(button, layoutParams);
    }

    private void updateVoiceIntercom(final Func func) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateVoiceIntercom(func);
                }
            });
            return;
        }
        if (isActivityGone()) {
            return;
        }
        // A null TSL leaves the intercom controls as they are.
        if (null != func) {
            FuncInfo funcInfo = func.getStartVoiceIntercom();
            if (funcInfo != null && funcInfo.isHasFunc()) {
                //启用
                micEnabled = true;
                ViewVisibilityUtils.show(speakerFrame);
            } else {
                micEnabled = false;
                ViewVisibilityUtils.hide(new View[]{speakerFrame});
                // If talk is active when the device no longer offers it, talk is stopped and its
                // hint and animation are cleared.
                if (liveIntercomActive && liveIntercom != null) {
                    liveIntercom.stop();
                    hintController.hide();
                    ViewVisibilityUtils.setInvisible(speakerAnimationLayout);
                    ((AnimationDrawable) speakerAnimationView.getBackground()).stop();
                }
            }
        }
    }


    public void sendPtzMoveMode(int moveMode) {
        // Needs the pad created after the first layout. The container is shown before the mode is
        // set.
        if (ptzControlView != null && !isActivityGone()) {
            this.showControls();
            ptzControlView.setMoveMode(moveMode);
        }
    }


    private boolean isSameInfo(FuncInfo old, FuncInfo now) {
        if (old != null) {
            return old.equals(now);
        } else {
            return now == null;
        }
    }

    public void onSystemUiVisibility(int visibility) {
        boolean landscape = ScreenHelper.isLandscape(getResources());

        // Only the fullscreen bit is checked; 0 means the bars have come back.
        int flag = visibility & View.SYSTEM_UI_FLAG_FULLSCREEN;
        ALog.w("IPCameraActivity", "setOnSystemUiVisibilityChangeListener:" + flag + "  " + "Landscape:" + landscape);

        //横屏时系统栏重新出现，稍后再次隐藏
        if (flag == 0 && landscape) {
            // Any pending hide is replaced by one 100 ms out, so repeated callbacks leave only
            // one.
            uiHandler.removeCallbacks(hideSystemUiRunnable);
            uiHandler.postDelayed(hideSystemUiRunnable, 100);
        }
    }


    private void applyConfiguration(Configuration configuration) {
        if (isActivityGone()) {
            return;
        }
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            switchToLandscapeLayout();
        } else {
            switchToPortraitLayout();
        }

        boolean isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Posted so the preview pivot uses the sizes from the new layout.
        shotImageView.post(() -> updatePreview(isLandscape));
    }

    private boolean shouldShowRationale(String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
    }

    public static void setMarginBottom(View v, int bottom) {
        setMargins(v, 0, 0, 0, bottom);
    }

    public static void setMargins(View v, int l, int t, int r, int b) {
        // Views whose layout params carry no margins are left unchanged.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }


    private void initDevice(final String id, final Boolean init) {
        //使用 IPCManager类来进行属性方法的调用
        IPCManager.getInstance().getDevice(id, new IPanelCallback() {
            // A failed first lookup is retried once with init false, and a second failure only
            // shows a toast. Success fetches the properties.
            @Override
            public void onComplete(boolean b, Object o) {
                if (b) {
                    ALog.d("IPCameraActivity", "设备初始化成功");
                    registerProperties();
                } else {
                    if (init) {
                        ALog.d("IPCameraActivity", "设备初始化失败,第一次");
                        if (AppPreferences.getInstance().isDebugMode()) {
                            showToast("设备初始化失败,第一次,尝试第二次");
                        }
                        initDevice(id, false);
                    } else {
                        ALog.e("IPCameraActivity", "设备初始化失败,第二次");
                        showToast("设备初始化异常");
                    }
                }
            }
        });
    }

    /**
     * 依次打开需要的开关属性，成功后开始对讲
     */
    private void sendAudioSwitches(final Map<String, Object> switches, boolean disableButton) {
        if (disableButton) {
            disableSpeakerButton();
        }
        DevicePropertyManager.PropertyCallback callback = new DevicePropertyManager.PropertyCallback() {
            // Counts refusals for this request. It lives on the callback, so each
            // sendAudioSwitches call starts at 0.
            public int failCount = 0;

            @Override
            public void onChanged(String key, Object value) {
                // A confirmed change starts talk through toggleLiveIntercom.
                toggleLiveIntercom();
            }

            @Override
            public void onUnchanged(String key) {
                // Up to five tries in total: after each of the first four refusals, the same map
                // is resent with this callback. The fifth refusal, or a closed page, restores the
                // button and clears the pending switches.
                if (++failCount >= 5 || isActivityGone()) {
                    // The answer comes on the request's thread; the views are touched on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            enableSpeakerButton();
                            pendingPropertyMap.clear();
                            if (!isActivityGone()) {
                                hintController.showText(R.string.ipc_main_live_intercom_error);
                            }
                        }
                    });
                } else {
                    DevicePropertyManager.getInstance().setProperties(iotId, switches, this);
                }
            }
        };
        DevicePropertyManager.getInstance().setProperties(iotId, switches, callback);
    }

    private boolean isSelectedDefinition(Button button) {
        // Tags must be the ints set by addDefinitionButton.
        return (int) button.getTag() == definitionIndex;
    }


    public void sendPtzAction(int action, int speed) {
        ALog.d("IPCameraActivity", "PTZActionControl: action = " + action + "，speed= " + speed);
        // The result is only logged; failures do not reach the UI.
        IPCManager.getInstance().getDevice(this.iotId).PTZActionControl(action, speed, new IPanelCallback() {
            @Override
            public void onComplete(boolean isSuccess, Object o) {
                ALog.e("IPCameraActivity", "PTZActionControl:" + isSuccess + "       o:" + (o != null ? String.valueOf(o) : "null"));
            }
        });
    }

    private boolean hasAllPermissions(String[] permissions) {
        // A null or empty array counts as all granted.
        if (permissions == null || permissions.length == 0) {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void scheduleShowStreamStats(long delay) {
        uiHandler.sendEmptyMessageDelayed(2, delay);
    }

    /**
     * 把角度换算成方向
     *
     * @param orientation orientation
     * @return int型变量 [1,2,0,3]
     */
    private int getOrientationFromAngle(float orientation) {

        // 0 to 45 and above 315 up to 360 give 1, above 45 up to 135 give 2, above 135 up to 225
        // give 0, and above 225 up to 315 give 3. For example, 200 gives 0 and 316 gives 1.
        // Negative angles or angles above 360 fall through to 1.
        int result = 1;

        if (orientation >= 0 && orientation <= 45) {
            return 1;
        } else if (orientation <= 360 && orientation > (360 - 45)) {
            return 1;
        } else if (orientation > 45 && orientation <= (45 + 90)) {
            return 2;
        } else if (orientation > (45 + 90) && orientation <= (45 + 90 + 90)) {
            return 0;
        } else if (orientation > (45 + 90 + 90) && orientation <= (315)) {
            return 3;
        }
        return result;
    }


    static int getOrientationMode(IPCameraActivity activity) {
        // Package-level static accessors that let other classes in this package reach these
        // private members by passing the activity.
        return activity.orientationMode;
    }

    static int getOrientationFromAngle(IPCameraActivity activity, float angle) {
        return activity.getOrientationFromAngle(angle);
    }

    static void playLiveStream(IPCameraActivity activity, boolean showLoading) {
        activity.playLive(showLoading);
    }
}
