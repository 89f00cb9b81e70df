/*
 * Probes whether the microphone can be recorded from: it opens the shared AudioRecord, starts it,
 * reads one buffer and maps the outcome to STATE_SUCCESS, STATE_RECORDING or STATE_NO_PERMISSION.
 * Every path past startRecording releases the recorder and sets audioRecord back to null, so the
 * next call builds a fresh instance.
 */
package com.aliyun.alink.linksdk.rhythm.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.aliyun.alink.linksdk.tools.ALog;

public class PermissionUtil {
    public static int sampleRateInHz = 44100;
    public static int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    public static int audioSource = MediaRecorder.AudioSource.MIC;
    /**
     * Holds the value returned by the last read: the number of samples read, or a negative error
     * code.
     */
    public static int bufferSizeInBytes = 0;
    public static AudioRecord audioRecord;
    public static int STATE_SUCCESS = 0x2222;
    public static int STATE_RECORDING = 0x1111;
    public static int STATE_NO_PERMISSION = 0x0000;
    public static String TAG = "PermissionUtil";

    public static int getRecordState() {
        int minBuffer = AudioRecord.getMinBufferSize(sampleRateInHz,
                channelConfig, audioFormat);
        if (audioRecord == null) {
            audioRecord = new AudioRecord(audioSource,
                    sampleRateInHz, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_DEFAULT, sampleRateInHz);
        }
        // Sized from getMinBufferSize, so the single read asks for that many 16-bit samples.
        short[] point = new short[minBuffer];
        try {
            // startRecording throws when the recorder is not properly initialised, and that case
            // is reported as no permission.
            audioRecord.startRecording();
        } catch (Exception e) {
            e.printStackTrace();
            if (audioRecord != null) {
                audioRecord.release();
                audioRecord = null;
                ALog.d("CheckAudioPermission", "无法进入录音初始状态");
            }
            return STATE_NO_PERMISSION;
        }
        // 3 is AudioRecord.RECORDSTATE_RECORDING. Any other state after start means recording did
        // not begin, which is reported as STATE_RECORDING.
        if (audioRecord.getRecordingState() != 3) {
            if (audioRecord != null) {
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
                ALog.d("CheckAudioPermission", "录音机被占用");
            }
            return STATE_RECORDING;
        } else {
            // A read that returns zero or a negative error code counts as no permission. Only a
            // positive sample count counts as success.
            bufferSizeInBytes = audioRecord.read(point, 0,
                    point.length);

            if (bufferSizeInBytes > 0) {
                if (audioRecord != null) {
                    audioRecord.stop();
                    audioRecord.release();
                    audioRecord = null;
                }
                return STATE_SUCCESS;
            } else {
                if (audioRecord != null) {
                    audioRecord.stop();
                    audioRecord.release();
                    audioRecord = null;
                }
                ALog.d("CheckAudioPermission", "录音的结果为空");
                return STATE_NO_PERMISSION;
            }
        }

    }
}
