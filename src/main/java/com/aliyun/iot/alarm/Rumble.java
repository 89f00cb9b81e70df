/*
 * Holds one process-wide Vibrator and builds vibration waveforms as lists of alternating off and
 * on durations. playPattern copies a waveform the requested number of times and hands it to the
 * vibrator once.
 */
package com.aliyun.iot.alarm;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's vibration, played as a pattern of beats and rests.
 */
public class Rumble {

    public static Vibrator vibrator;

    public static void init(Context context) {
        // Only the first call with a non-null context sets the vibrator, and it takes the service
        // from the application context rather than from the given one.
        if (vibrator == null && context != null) {
            vibrator = (Vibrator) context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        }
    }

    public static void stop() {
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    public static RumblePattern makePattern() {
        return new RumblePattern();
    }

    public static class RumblePattern {
        /**
         * Android's waveform: a rest, then alternately a beat and a rest, in milliseconds.
         */
        public final List<Long> timings = new ArrayList<>();

        public RumblePattern() {
            timings.add(0L);
        }

        public RumblePattern beat(long milliseconds) {
            // Even indexes hold rests and odd indexes hold beats. When the list ends on a beat, a
            // zero rest goes in first, so calling beat(100) twice gives [0, 100, 0, 100].
            if (timings.size() % 2 == 0) {
                timings.add(0L);
            }
            timings.add(milliseconds);
            return this;
        }

        public RumblePattern rest(long milliseconds) {
            // Likewise, a zero beat goes in when the list ends on a rest, so rest(30) on a fresh
            // pattern gives [0, 0, 30].
            if (timings.size() % 2 == 1) {
                timings.add(0L);
            }
            timings.add(milliseconds);
            return this;
        }

        /**
         * Plays the pattern the given number of times in a row.
         */
        public void playPattern(int numberOfTimes) {
            if (vibrator == null || !vibrator.hasVibrator() || timings.isEmpty() || numberOfTimes <= 0) {
                return;
            }
            // Rounds the copy length up to an even number so every repetition starts on a rest
            // slot. For example, [0, 100, 50] played twice gives [0, 100, 50, 0, 0, 100, 50, 0],
            // with the extra slots left at zero. The -1 repeat index plays the whole array once.
            int length = timings.size() + timings.size() % 2;
            long[] pattern = new long[length * numberOfTimes];
            for (int n = 0; n < numberOfTimes; n++) {
                for (int i = 0; i < timings.size(); i++) {
                    pattern[n * length + i] = timings.get(i);
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1));
            } else {
                vibrator.vibrate(pattern, -1);
            }
        }
    }
}
