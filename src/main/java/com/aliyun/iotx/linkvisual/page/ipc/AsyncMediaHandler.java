/*
 * Runs snapshot and recording jobs for a player on one background thread and delivers each outcome
 * back on the thread that created the handler. Each request is a Message whose what is the
 * caller's request code and whose arg1 picks the job (1 capture, 2 start recording, 3 stop
 * recording). It carries a MediaMessage whose target is this handler. WorkerHandler fills in the
 * result fields and posts the same MediaMessage back with the same what and arg1, and
 * handleMessage turns it into one listener callback. savedPath links the two recording steps: a
 * successful start sets it on the worker thread, and a stop request reads it when it is queued.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iotx.linkvisual.page.ipc.config.IPCConfigManager;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class AsyncMediaHandler extends Handler {

    /**
     * Held weakly so a queued job does not keep the player alive; once it is collected, the worker
     * drops the request and sends no reply.
     */
    public final WeakReference<PicCapturable> playerRef;
    /**
     * If the listener is collected, replies are still posted, but the notify methods skip the
     * call.
     */
    public final WeakReference<MediaResultListener> listenerRef;
    /**
     * Set by the worker when a recording start succeeds, and cleared by every stop and failed
     * start. sendRecordStop copies it into the stop request at send time, so a stop queued before
     * its start has run carries no path and ends with code 7.
     */
    public String savedPath;
    public Handler workerHandler;
    // 全局唯一的工作线程
    public static Looper workerLooper;

    /**
     * The no-argument Handler constructor binds this object to the calling thread's Looper, so it
     * must be built on a thread that has one, and every listener callback runs there.
     */
    public AsyncMediaHandler(PicCapturable player, MediaResultListener listener) {
        this.playerRef = new WeakReference<PicCapturable>(player);
        this.listenerRef = new WeakReference<MediaResultListener>(listener);
        // The class lock ensures that concurrent constructors start only one HandlerThread; all
        // instances share its Looper, and the shown code never quits it.
        synchronized (AsyncMediaHandler.class) {
            if (workerLooper == null) {
                HandlerThread thread = new HandlerThread("AsyncMediaWorker");
                thread.start();
                workerLooper = thread.getLooper();
            }
        }
        workerHandler = createWorkerHandler(workerLooper);
    }

    /**
     * Runs on the caller's thread with a reply from WorkerHandler. arg1 still names the original
     * job, so a capture reply goes to onMediaResult, a start reply goes to onMediaDone with only
     * its status, and a stop reply goes to onMediaResultExtra with the Bundle given at stop time.
     * Any other arg1 is ignored.
     */
    @Override
    public void handleMessage(Message msg) {
        MediaMessage mediaMessage = (MediaMessage) msg.obj;
        int requestCode = msg.what;
        switch (msg.arg1) {
            case 1:
                notifyCompleted(requestCode, mediaMessage.resultCode, mediaMessage.bitmap, mediaMessage.path);
                break;
            case 2:
                notifyStatus(requestCode, mediaMessage.resultCode);
                break;
            case 3:
                notifyCompletedWithExtras(requestCode, mediaMessage.resultCode, mediaMessage.bitmap, mediaMessage.path, mediaMessage.extras);
                break;
        }
    }

    /**
     * One instance travels both ways: the send methods set path, playerEnded, extras and target,
     * and the worker writes resultCode, bitmap and possibly a new path into the same object before
     * sending it back.
     */
    public static final class MediaMessage {
        public int resultCode;
        public Bitmap bitmap;
        public String path;
        public boolean playerEnded;
        public Bundle extras;
        public Handler target;
    }

    /**
     * Returns null once the player has been collected; it is called from the worker thread during
     * a capture.
     */
    public Bitmap getSnapshot() {
        if (playerRef == null || playerRef.get() == null) {
            return null;
        }
        return playerRef.get().getSnapshot();
    }

    public boolean hasSavedPath() {
        return !TextUtils.isEmpty(savedPath);
    }

    public String getSavedPath() {
        return savedPath;
    }

    /**
     * Queues a capture. The worker snapshots the player, saves the full image and replies with
     * code 1 if there is no frame, 2 if saving returned no path, or 3 with a shrunken,
     * blue-bordered copy and the saved path.
     */
    public void sendCaptureRequest(int what) {
        Message message = workerHandler.obtainMessage(what);
        message.arg1 = 1;
        MediaMessage obj = new MediaMessage();
        obj.target = this;
        message.obj = obj;
        workerHandler.sendMessage(message);
    }

    /**
     * Queues a recording start into path; the reply reports 4 on success, 5 if the player refused,
     * or 8 for an empty path or an IOException.
     */
    public final void sendStartRecordRequest(int what, String path) {
        Message message = workerHandler.obtainMessage(what);
        message.arg1 = 2;
        MediaMessage obj =  new MediaMessage();
        obj.target = this;
        obj.path = path;
        message.obj = obj;
        workerHandler.sendMessage(message);
    }

    public final void sendStopMessage(int what, Bundle extras) {
        sendRecordStop(what, extras, false);
    }

    /**
     * Shared by both stop variants. notify becomes playerEnded, which lets the worker still report
     * success (code 9, no bitmap) when the player's stop call fails but a first frame can be read.
     * Otherwise the replies are 6 with a thumbnail or 7 for any failure.
     */
    private final void sendRecordStop(int what, Bundle extras, boolean notify) {
        Message message = workerHandler.obtainMessage(what);
        message.arg1 = 3;
        MediaMessage obj = new MediaMessage();
        obj.target = this;
        obj.path = savedPath;
        obj.playerEnded = notify;
        obj.extras = extras;
        message.obj = obj;
        workerHandler.sendMessage(message);
    }

    public final void sendPlayerEndMessage(int what, Bundle extras) {
        sendRecordStop(what, extras, true);
    }

    /**
     * Removes only requests still waiting on the worker queue with that code; a job already
     * running, or a reply already posted to this handler, is not affected.
     */
    public final void cancelMessages(int what) {
        workerHandler.removeMessages(what);
    }

    public void notifyCompleted(int requestCode, int status, Bitmap bitmap, String savedPath) {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onMediaResult(requestCode, status, bitmap, savedPath);
        }
    }

    public void notifyStatus(int requestCode, int status) {
        if (listenerRef != null && listenerRef.get() !=null ) {
            listenerRef.get().onMediaDone(requestCode, status);
        }
    }

    public void notifyCompletedWithExtras(int requestCode, int status, Bitmap bitmap, String savedPath, Bundle extras) {
        if (listenerRef != null && listenerRef.get() !=null ) {
            listenerRef.get().onMediaResultExtra(requestCode, status, bitmap, savedPath, extras);
        }
    }

    /**
     * Called once from the constructor, before any subclass fields are initialised, to build the
     * handler that runs jobs on the shared worker looper.
     */
    public Handler createWorkerHandler(Looper looper) {
        return new WorkerHandler(looper);
    }

    /**
     * An inner class so that it can read the outer player reference and write savedPath; all of
     * its work runs on the shared worker thread.
     */
    public class WorkerHandler extends Handler {

        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // With no player there is no reply at all, so the listener hears nothing for this
            // request.
            PicCapturable player = playerRef.get();
            if (player == null) {
                return;
            }
            MediaMessage mediaMessage = (MediaMessage) msg.obj;
            int requestCode = msg.what;
            switch (msg.arg1) {
                case 1:
                    Bitmap bitmap = getSnapshot();
                    if (bitmap == null) {
                        ALog.w("AsyncMedia", "bitmap == null");
                        mediaMessage.bitmap = null;
                        mediaMessage.resultCode = 1;
                    } else {
                        // The full-size snapshot is what gets saved; only the copy sent back is
                        // shrunk and bordered.
                        String savePath = MediaUtils.saveImage(IPCConfigManager.getInstance().getAppContext(), bitmap);
                        if (TextUtils.isEmpty(savePath)) {
                            ALog.w("AsyncMedia", "pic saved fail");
                            mediaMessage.bitmap = null;
                            mediaMessage.resultCode = 2;
                        } else {
                            ALog.w("AsyncMedia", "pic saved success");
                            mediaMessage.bitmap = BitmapUtils.addBlueBorder(BitmapUtils.shrinkBitmap(bitmap));
                            mediaMessage.path = savePath;
                            mediaMessage.resultCode = 3;
                        }
                    }
                    break;
                case 2:
                    if (TextUtils.isEmpty(mediaMessage.path)) {
                        ALog.w("AsyncMedia", "record saved path is null");
                        finishWithCode(mediaMessage, 8);
                    } else {
                        try {
                            File file = new File(mediaMessage.path);
                            if (player.saveTo(file)) {
                                ALog.w("AsyncMedia", "record start success");
                                mediaMessage.bitmap = null;
                                mediaMessage.resultCode = 4;
                                // Only a successful start records the path that later stop
                                // requests will carry.
                                savedPath = mediaMessage.path;
                            } else {
                                ALog.w("AsyncMedia", "record start fail");
                                finishWithCode(mediaMessage, 5);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            ALog.w("AsyncMedia", "record start fail with err:" + e.toString());
                            finishWithCode(mediaMessage, 8);
                        }
                    }
                    break;
                case 3:
                    // Cleared before anything else so that a following stop request cannot reuse
                    // this path, whatever the outcome.
                    savedPath = null;
                    // For IpcLivePlayer this call stops the recording and returns whether that
                    // worked; the result chooses between code 6, the player-ended branch and
                    // failure.
                    boolean isSavedMedia = player.isReady();
                    boolean playerEnded = mediaMessage.playerEnded;
                    if (TextUtils.isEmpty(mediaMessage.path)) {
                        ALog.w("AsyncMedia", "record stop fail, save path is null");
                        finishWithFailure(mediaMessage);
                    } else {
                        File file = new File(mediaMessage.path);
                        // The first frame both proves the file is readable and becomes the
                        // thumbnail. The file is copied to the album only when a frame was read,
                        // and in that case the reply carries the album path instead of the
                        // recording path.
                        Bitmap videoFrame = MediaUtils.extractVideoFrame(file.getAbsolutePath());
                        if (videoFrame != null) {
                            Context appContext = IPCConfigManager.getInstance().getAppContext();
                            String albumFilePath = MediaUtils.saveVideoFile(appContext, file);
                            if (!TextUtils.isEmpty(albumFilePath)) {
                                // 更新为相册目录
                                mediaMessage.path = albumFilePath;
                            }
                        }
                        // Example: if the stop succeeded and a frame was read, the reply is 6 with
                        // a bordered thumbnail carrying a play icon; if the stop succeeded but no
                        // frame was read, the recording file is deleted and the reply is 7.
                        if (isSavedMedia) {
                            if (videoFrame == null) {
                                ALog.w("AsyncMedia", "record stop fail, get first frame failed");
                                deleteFile(file);
                                finishWithFailure(mediaMessage);
                            } else {
                                ALog.w("AsyncMedia", "record stop success");
                                mediaMessage.bitmap = BitmapUtils.shrinkBitmap(BitmapUtils.addPlayIcon(IPCConfigManager.getInstance().getAppContext(), videoFrame));
                                mediaMessage.bitmap = BitmapUtils.addBlueBorder(mediaMessage.bitmap);
                                mediaMessage.resultCode = 6;
                            }
                        } else if (playerEnded) {
                            // This branch is reached only when the player's stop call returned
                            // false, so a stop sent through sendPlayerEndMessage still counts as
                            // saved if a frame exists.
                            if (videoFrame == null) {
                                ALog.w("AsyncMedia", "record stop fail(stop), get first frame failed");
                                deleteFile(file);
                                finishWithFailure(mediaMessage);
                            } else {
                                ALog.w("AsyncMedia", "record stop success with player end");
                                mediaMessage.resultCode = 9;
                            }
                        } else {
                            // 失败
                            ALog.w("AsyncMedia", "record stop fail");
                            finishWithFailure(mediaMessage);
                        }
                    }
                    break;
            }

            // The reply reuses what and arg1 so the caller's handleMessage can route it; obtaining
            // the message from the target posts it to the caller's looper.
            Message message = mediaMessage.target.obtainMessage(requestCode);
            message.obj = mediaMessage;
            // 回调类型
            message.arg1 = msg.arg1;
            message.sendToTarget();
        }

        /**
         * Any exception from the delete is printed and swallowed, so the failure reply is still
         * sent.
         */
        private void deleteFile(File file) {
            try {
                if (file != null && file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Also clears savedPath, so a failed start leaves nothing for a later stop to use.
         */
        private void finishWithCode(MediaMessage mediaMessage, int code) {
            mediaMessage.bitmap = null;
            mediaMessage.resultCode = code;
            savedPath = null;
        }

        private void finishWithFailure(MediaMessage mediaMessage) {
            finishWithCode(mediaMessage, 7);
        }
    }
}
