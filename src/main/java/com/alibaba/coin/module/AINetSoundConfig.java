/*
 * Turns network credentials into a series of generated audio clips and plays them in an endless
 * loop over a looping background track. A native library writes each clip to the cache directory;
 * if it fails to load, only the background track plays. Playback saves the music and ring levels
 * and lowers them to 30 percent, and stopPlayAudio releases every player and restores those
 * levels. Public methods lock the instance, as do the delayed tasks that start each next clip.
 */
package com.alibaba.coin.module;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.alibaba.ailabs.tg.app.AbsApplication;
import com.alibaba.ailabs.tg.utils.LogUtils;
import com.aliyun.alink.business.devicecenter.az;
import com.aliyun.alink.business.devicecenter.ba;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Arrays;

public class AINetSoundConfig {

    public static final String TAG = "AINetSoundConfig";
    /**
     * Pause in milliseconds between the end of one clip and the start of the next.
     */
    public static final int AUDIO_DELAY_MILLIS = 1500;

    public AINetSoundConfig(Context context) {
        appFs = context.getCacheDir();
    }

    public File appFs;

    /**
     * Cleared when the native library cannot be loaded; startEncodeAndPlayAudio then plays only
     * the background track.
     */
    public static boolean isOk = true;

    static {
        try {
            System.loadLibrary("AWT_Generator");
        } catch (LinkageError e) {
            e.printStackTrace();
            isOk = false;
        }
    }

    /**
     * Double-checked lazy singleton: only the first caller's context is used, to pick the cache
     * directory, and later contexts are ignored.
     */
    public static AINetSoundConfig getInstance(Context context) {
        if (instance == null) {
            synchronized (AINetSoundConfig.class) {
                if (instance == null) {
                    instance = new AINetSoundConfig(context);
                }
            }
        }
        return instance;
    }

    public static volatile AINetSoundConfig instance;

    /**
     * The native call returns 0 on success; any other code yields null, which the caller turns
     * into an IOException.
     */
    private File genAudio(byte[] data, String fileName) {
        File file = new File(appFs, fileName);
        int ret = genAudio(file.getAbsolutePath(), data);
        return ret != 0 ? null : file;
    }

    private native int genAudio(String fileName, byte[] toneBytes);

    private void logI(String message) {
        ALog.i(TAG, message);
    }

    public MediaPlayer[] players;

    public MediaPlayer bgmPlayer;

    /**
     * -1 means no level saved, so restoreVolume skips that stream; getStreamVolume also returns -1
     * when it fails.
     */
    public int preRingVolume = -1;
    public int preMusicVolume = -1;

    private void restoreVolume() {
        if (preMusicVolume != -1) {
            VolumeController.getInstance().setStreamVolumeInt(AudioManager.STREAM_MUSIC, preMusicVolume);
        }
        if (preRingVolume != -1)
            VolumeController.getInstance().setStreamVolumeInt(AudioManager.STREAM_RING, preRingVolume);

    }

    /**
     * Stops the player only if it is playing, but always releases it and clears the field so
     * playBgm starts from a fresh player.
     */
    private void stopBgm() {
        if (bgmPlayer != null) {
            if (bgmPlayer.isPlaying()) {
                try {
                    bgmPlayer.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }

            bgmPlayer.release();
            bgmPlayer = null;
        }
    }

    /**
     * Checks only the data clips, not the background track.
     */
    public synchronized boolean isPlaying() {
        boolean playing = false;
        if (players == null || (players != null && players.length < 1)) {
            playing = false;
        } else {
            for (MediaPlayer p : players) {
                if (p.isPlaying()) {
                    playing = true;
                    break;
                }
            }
        }

        return playing;
    }

    /**
     * Replaces any running background track, saves the chosen stream's level and sets it to 30
     * percent of its maximum, then loops the musicfile.mp3 asset on that stream. Errors are
     * printed and swallowed, so a missing asset leaves silence with the volume already lowered.
     */
    public synchronized void playBgm(boolean music) {
        stopBgm();

        bgmPlayer = new MediaPlayer();
        bgmPlayer.setLooping(true);

        if (music) {
            preMusicVolume = VolumeController.getInstance().getStreamVolume(AudioManager.STREAM_MUSIC);
            bgmPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            VolumeController.getInstance().setStreamVolumeFloat(AudioManager.STREAM_MUSIC, 0.3f);
        } else {
            preRingVolume = VolumeController.getInstance().getStreamVolume(AudioManager.STREAM_RING);
            bgmPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            VolumeController.getInstance().setStreamVolumeFloat(AudioManager.STREAM_RING, 0.3f);
        }
        AssetFileDescriptor assetFileDescriptor = null;
        try {
            AssetManager assetManager = AbsApplication.getAppContext().getAssets();
            assetFileDescriptor = assetManager.openFd("musicfile.mp3");

            if (assetFileDescriptor != null) {
                FileDescriptor fileDescriptor = assetFileDescriptor.getFileDescriptor();

                if (fileDescriptor != null) {
                    // open file with associated file descriptor
                    bgmPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                    bgmPlayer.prepare();
                    bgmPlayer.start();
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            if (assetFileDescriptor != null) {
                try {
                    assetFileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public synchronized void startEncodeAndPlayAudio(String ssid, String pwd, String productKey, String productToken) throws IOException {
        if (!isOk) {
            playBgm(true);
            return;
        }
        // The first byte of the encoded credentials gives how many leading bytes to keep; those
        // bytes and 30 then go to az.a to form the packages.
        byte[] tokenBytes = ba.a(ssid, pwd, productKey, productToken);
        byte[] bytes = Arrays.copyOf(tokenBytes, tokenBytes[0]);

        byte[][] packages = az.a(bytes, 30);
        File[] audioFiles = new File[packages.length];

        for (int i = 0; i < packages.length; i++) {
            // Each package goes into a 32-byte frame: byte 0 holds the package count, byte 1 the
            // one-based index, and bytes from 2 on the package, so no package may exceed 30 bytes.
            byte[] hex32 = new byte[32];
            // Only the last frame gets filler, starting at the index equal to its package length.
            // With a 10-byte last package, indexes 10 to 31 get 20 to 62, then the data fills 2 to
            // 11, leaving 12 to 31 as filler; earlier frames keep zeros.
            if (i == packages.length - 1) {
                for (int j = packages[i].length; j < hex32.length; j++) {
                    hex32[j] = (byte) (j * 2);
                }
            }
            hex32[0] = (byte) packages.length;
            hex32[1] = (byte) (i + 1);

            System.arraycopy(packages[i], 0, hex32, 2, packages[i].length);

            // Clips are named encoded_1.wav, encoded_2.wav and so on, replacing files from an
            // earlier run; the first failure aborts before any player is made.
            audioFiles[i] = genAudio(hex32, "encoded_" + (i + 1) + ".wav");
            if (audioFiles[i] == null) {
                throw new IOException("audio generation failed for piece " + (i + 1));
            }
        }

        int lastIndex = audioFiles.length - 2;

        players = new MediaPlayer[audioFiles.length];

        logI("audioFiles.length is " + audioFiles.length);
        for (int i = 0; i < players.length; i++) {
            players[i] = new MediaPlayer();
            players[i].setDataSource(audioFiles[i].getAbsolutePath());
            players[i].prepare();
            final int idx = i;

            // When clip idx ends, a task waits AUDIO_DELAY_MILLIS and restarts the next clip from
            // its start, wrapping around: with three clips the order is 1, 2, 3, 1 and on until
            // stopped. playCount counts completions of this one player and is only logged.
            players[i].setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                int playCount = 0;

                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    if (players != null && players.length >= 1) {
                        ++playCount;
                        LogUtils.d(TAG, "playCount is " + playCount);

                        // play the next piece after a pause, looping over all pieces
                        ThreadTools.submitTask(new Runnable() {
                            @Override
                            public void run() {
                                // Takes the instance lock and rechecks players, so a task that
                                // fires after stopPlayAudio has cleared the array does nothing.
                                synchronized (AINetSoundConfig.this) {
                                    if (players != null) {
                                        int next = (idx + 1) % players.length;
                                        players[next].seekTo(0);
                                        players[next].start();
                                    }
                                }
                            }
                        }, false, AUDIO_DELAY_MILLIS);
                    }
                }
            });
        }

        // Music is lowered before the first clip starts, and playBgm(false) then saves and lowers
        // the ring stream for the background track.
        if (players != null && players.length >= 1) {
            preMusicVolume = VolumeController.getInstance().getStreamVolume(AudioManager.STREAM_MUSIC);
            VolumeController.getInstance().setStreamVolumeFloat(AudioManager.STREAM_MUSIC, 0.3f);
            players[0].start();
            playBgm(false);
        }
    }

    /**
     * Errors from stop and release are ignored per player so the loop reaches every player;
     * clearing players also makes pending next-clip tasks exit. Both saved levels are then
     * restored.
     */
    public synchronized void stopPlayAudio() {
        if (players != null && players.length >= 1) {
            for (MediaPlayer p : players) {
                try {
                    p.stop();
                } catch (Throwable t) {

                }
                try {
                    p.release();
                } catch (Throwable t) {

                }
            }
            players = null;
        }
        stopBgm();
        restoreVolume();
    }
}
