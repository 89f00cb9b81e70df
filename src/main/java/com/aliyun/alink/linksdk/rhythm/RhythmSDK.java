/*
 * Holds the process-wide state of the rhythm feature: the visualizer, the capture sample rate, the
 * minimum record buffer size and an EventBus. initSDK has to run before anything posts to eventBus
 * or uses mVisualizer, because both stay null until then. It picks the sample rate, asks
 * AudioRecord for the minimum buffer for 16-bit mono capture, and configures the visualizer with
 * that rate and a matching sample count.
 */
package com.aliyun.alink.linksdk.rhythm;

import android.annotation.SuppressLint;
import android.app.Application;
import android.media.AudioFormat;
import android.media.AudioRecord;

import com.aliyun.alink.linksdk.rhythm.utils.ActivityHelper;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.visualizer.Visualizer;

import org.greenrobot.eventbus.EventBus;

public class RhythmSDK {

    @SuppressLint("StaticFieldLeak")
    public static Visualizer mVisualizer;
    public static final String TAG = "RhythmSDK";
    /**
     * Size in bytes, and 0 until initSDK runs.
     */
    public static int minBufferSize = 0;
    public static int sampleRate = GlobalConfig.SAMPLE_RATE_INHZ;
    public static EventBus eventBus;


    public static final String CONTROL_MODE_ALL = "all";
    public static final String CONTROL_MODE_SEQUENCE = "sequence";
    public static final String CONTROL_MODE_RANDOM = "random";


    /**
     * 分组控制策略
     */
    public static final String CONTROL_STRATEGY_TYPE_GROUP = "groupDevice";

    /**
     * 灯独立控制策略
     */
    public static final String CONTROL_STRATEGY_TYPE_SING = "singleDevice";



    public static void init(Application application) {
        // Passing 0 makes initSDK fall back to GlobalConfig.SAMPLE_RATE_INHZ.
        initSDK(application,0);
    }

    public static void init(Application application, int sampleRateInHz) {
        initSDK(application,sampleRateInHz);
    }

    // sampleRateInHz 为 0 时使用默认采样率
    public static void initSDK(Application application, int sampleRateInHz) {
        ALog.d(TAG, "snapshot timestamp: 3/26/2/24");
        ActivityHelper.getInstance().register(application);
        Visualizer visualizer = Visualizer.getInstance(application);
        mVisualizer = visualizer;
        // For example, init(app) passes 0, so the default rate is used; init(app, 16000) uses
        // 16000 as given.
        sampleRate = sampleRateInHz == 0 ? GlobalConfig.SAMPLE_RATE_INHZ : sampleRateInHz;
        minBufferSize = AudioRecord.getMinBufferSize(sampleRate,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);

        ALog.d(TAG, "Minimum device capture buffer is: " + minBufferSize + " bytes");

        Visualizer.Config config = new Visualizer.Config();
        // The visualizer and the recorder get the same rate that sized the buffer.
        config.sampleRateInHZ = sampleRate;
        // 16-bit PCM takes two bytes per sample, so halving the byte size gives a sample count.
        // For example, 3528 bytes becomes 1764 samples.
        config.pcmSize = minBufferSize / 2;
        visualizer.init(config);

        // Each call builds a new bus, so subscribers on an earlier bus stop getting events.
        // eventInheritance also delivers events to subscribers of their supertypes, and subscriber
        // exceptions are not thrown back to the poster.
        eventBus = EventBus.builder()
                .eventInheritance(true)
                .throwSubscriberException(false)
                .build();
    }
}
