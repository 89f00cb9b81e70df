/*
 * Captures microphone audio and streams spectrum results. The constructor opens an AudioRecord,
 * waits up to 5 seconds for it to initialize, starts recording and posts a success or failure
 * RecordStarter on RhythmSDK.eventBus. run then reads PCM buffers until the thread is interrupted
 * or audioRecord becomes null, passes each buffer through RhythmSDK.mVisualizer and posts a
 * RecordResult. stopRecording clears the flag, unregisters the callback on Android Q and later,
 * then releases and nulls the recorder, which ends the loop. run exits at once unless the
 * constructor managed to start recording.
 */
package com.aliyun.alink.linksdk.rhythm.thread;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.aliyun.alink.linksdk.rhythm.RhythmSDK;
import com.aliyun.alink.linksdk.rhythm.events.RecordResult;
import com.aliyun.alink.linksdk.rhythm.events.RecordStarter;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.visualizer.Visualizer;

public class MusicRhythmThread extends Thread {
    public static final String BUG_REF = "23501174";
    public String TAG = "MusicRhythmThread";

    public AudioRecord audioRecord;

    public final Visualizer.Result result = new Visualizer.Result();
    public short[] data = null;

    public volatile boolean isRecording;

    public AudioManager.AudioRecordingCallback recordingCallback;

    public MusicRhythmThread() {
        super();
        ALog.w(BUG_REF, "MusicRhythmThread: " + getId());
        // Without a thread id, this sets the priority of the calling thread, which is the thread
        // constructing this object, not this Thread.
        final int threadPriority = android.os.Process.THREAD_PRIORITY_AUDIO;
        android.os.Process.setThreadPriority(threadPriority);

        try {
            long st = System.currentTimeMillis();
            // Records 16-bit mono PCM at RhythmSDK.sampleRate with a buffer of
            // RhythmSDK.minBufferSize bytes.
            this.audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, RhythmSDK.sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, RhythmSDK.minBufferSize);
            // wait up to 5 seconds for the recorder to initialize
            while (this.audioRecord.getState() != 1 && System.currentTimeMillis() - st < 5000);

            if (this.audioRecord.getState() != 1) {
                RhythmSDK.eventBus.post(new RecordStarter(false, "AudioRecord not initialized"));
            } else {
                this.audioRecord.startRecording();
                this.isRecording = true;

                RhythmSDK.eventBus.post(new RecordStarter(true, null));
            }
        } catch (Exception e) {
            // Prefers the localized message and falls back to getMessage when it is null.
            String message = e.getLocalizedMessage() == null ? e.getMessage() : e.getLocalizedMessage();
            ALog.e(TAG, "new MusicRhythmThread()", message);

            RhythmSDK.eventBus.post(new RecordStarter(false, message));
        }

    }

    private boolean readRecordData() {
        int times = 0;
        while (this.audioRecord != null && !Thread.interrupted()) {
            // The buffer is allocated once and reused, and it holds half as many shorts as
            // minBufferSize has bytes because each 16-bit sample takes two bytes. For example,
            // 4096 bytes gives 2048 samples.
            if (this.data == null) this.data = new short[RhythmSDK.minBufferSize / 2];
            times = this.audioRecord.read(this.data, 0, this.data.length);
            // read returns the number of samples read or a negative error code; a zero-length read
            // is still visualized and posted.
            if (times >= 0) {
                RhythmSDK.mVisualizer.visualize(this.data, this.result);
                // The same result object is refilled on every pass before being wrapped.
                RhythmSDK.eventBus.post(new RecordResult(this.result));
            } else {
                ALog.e(TAG, "readRecordData()", "audio record read no data");
            }
        }
        // Returns true only when the last read returned 0; run ignores the value.
        return times == 0;
    }

    @Override
    public void run() {
        super.run();
        if (Thread.interrupted()) ALog.w(BUG_REF, "Thread is interrupted");
        if (!this.isRecording) {
            ALog.w(BUG_REF, "audio is not recording");
            return;
        }
        if (this.audioRecord == null) {
            ALog.w(BUG_REF,  "audio record is null ");
            return;
        }
        try {
            readRecordData();
        } catch (NullPointerException ignored) { }
    }

    public void setRecording(boolean recording) {
        this.isRecording = recording;
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    public void setRecordingCallback(Context context, AudioManager.AudioRecordingCallback callback ) {
        this.recordingCallback = callback;
        // Requires a non-null audioRecord, so it must be called before stopRecording; callbacks
        // run on the main thread's executor.
        this.audioRecord.registerAudioRecordingCallback(context.getMainExecutor(), this.recordingCallback);
    }

    public void stopRecording() {
        this.isRecording = false;
        if (this.audioRecord != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if ( this.recordingCallback != null) this.audioRecord.unregisterAudioRecordingCallback(recordingCallback);
            }
            // The callback is unregistered before release, and nulling the field makes the read
            // loop exit at its next check.
            this.audioRecord.release();
            this.audioRecord = null;
        }
    }
}
