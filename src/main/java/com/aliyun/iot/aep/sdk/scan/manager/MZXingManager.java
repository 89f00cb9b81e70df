/*
 * Reads codes with ZXing from two sources: frames of a camera preview shown on a SurfaceView, and
 * picture files. The camera opens only while the manager is awake (wakeup) and the surface exists,
 * whichever of the two comes last. Frames are asked for one at a time with a one-shot preview
 * callback, decoded on a private decode thread, and the next frame is asked for only after a miss.
 * A hit stops the loop and is handed to the listener on the main thread. Picture decodes share
 * that thread and the same reader, and pause the preview decode until restartPreviewDecode.
 */
package com.aliyun.iot.aep.sdk.scan.manager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

/**
 * Scans codes with ZXing: decodes the camera preview on the page's SurfaceView frame by frame until a
 * code is read, or decodes a picture file. Results reach the OnDecodeOverListener on the main thread.
 * After a success the preview decode rests until restartPreviewDecode.
 */
public class MZXingManager implements SurfaceHolder.Callback {
    private static final String TAG = "MZXingManager";
    /** The longest side a picture is read at. */
    private static final int MAX_PICTURE_SIDE = 1024;

    private final Activity mActivity;
    private final SurfaceView mSurfaceView;
    /**
     * Every result is delivered to the listener through this handler, on the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * One reader is shared by preview and picture decodes, so every decode goes through decode(),
     * which locks it.
     */
    private final MultiFormatReader mReader = new MultiFormatReader();
    /**
     * Started in the constructor and quit only in releaseSelf, so each instance owns one decode
     * thread until it is released.
     */
    private HandlerThread mDecodeThread;
    private Handler mDecodeHandler;

    private OnDecodeOverListener mListener;
    private View mViewScanView;
    /**
     * Clamped to 0..1 by scanAreaVerticalPosition; it places the crop that decodeFrame reads.
     */
    private float mScanAreaVerticalPosition = 0.5f;

    private Camera mCamera;
    private boolean mSurfaceReady;
    private boolean mAwake;
    /**
     * While false, requestFrame asks for no more frames; handleDecode, decodefrompic and
     * closeCamera clear it to stop the loop.
     */
    private boolean mDecoding;
    private boolean mShowingPicFromAlbum;

    public MZXingManager(Activity activity, SurfaceView surfaceView) {
        mActivity = activity;
        mSurfaceView = surfaceView;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER trades speed for better reading; only QR, Data Matrix, Code 128 and EAN-13
        // are looked for.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX,
                BarcodeFormat.CODE_128, BarcodeFormat.EAN_13));
        mReader.setHints(hints);
        mDecodeThread = new HandlerThread("scan-decode");
        mDecodeThread.start();
        mDecodeHandler = new Handler(mDecodeThread.getLooper());
        if (mSurfaceView != null) {
            // Surface events drive the camera, so this object must receive them from the start.
            mSurfaceView.getHolder().addCallback(this);
        }
    }

    public void setOnDecodeResultListener(OnDecodeOverListener listener) {
        mListener = listener;
    }

    /** Shows the scan frame over the preview, in the preview's parent. */
    public void setViewScanView(View viewScanView) {
        // When the frame cannot be placed (no view, no surface view, or no ViewGroup parent) it is
        // only remembered.
        if (viewScanView == null || mSurfaceView == null || !(mSurfaceView.getParent() instanceof ViewGroup)) {
            mViewScanView = viewScanView;
            return;
        }
        ViewGroup parent = (ViewGroup) mSurfaceView.getParent();
        // An earlier frame is taken out, so only one frame sits over the preview.
        if (mViewScanView != null && mViewScanView != viewScanView) {
            parent.removeView(mViewScanView);
        }
        mViewScanView = viewScanView;
        // A view may have only one parent, so the frame is detached from any old one before it is
        // added.
        if (viewScanView.getParent() instanceof ViewGroup) {
            ((ViewGroup) viewScanView.getParent()).removeView(viewScanView);
        }
        parent.addView(viewScanView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Where the scan area's centre sits, as a part of the preview's height (0 top, 1 bottom). */
    public void scanAreaVerticalPosition(float position) {
        // Out-of-range values are clamped, for example 1.4 becomes 1 and -0.2 becomes 0.
        mScanAreaVerticalPosition = Math.max(0f, Math.min(1f, position));
    }

    public boolean isShowingPicFromAlbum() {
        return mShowingPicFromAlbum;
    }

    /** Opens the camera on the holder and starts decoding its preview. */
    public synchronized void initCamera(SurfaceHolder holder) throws Exception {
        // An already open camera is reused, so calling this again only re-points the preview and
        // restarts the decode loop.
        if (mCamera == null) {
            mCamera = Camera.open();
        }
        if (mCamera == null) {
            throw new IllegalStateException("no camera");
        }
        mCamera.setPreviewDisplay(holder);
        // Turns the preview a quarter turn for a portrait screen; decodeFrame relies on this when
        // it places the crop.
        mCamera.setDisplayOrientation(90);
        mCamera.startPreview();
        // Decoding is switched on before the first frame is asked for, since requestFrame returns
        // early while it is off.
        mDecoding = true;
        requestFrame();
    }

    public synchronized void wakeup() {
        mAwake = true;
        // Opens the camera now only if the surface already exists; otherwise surfaceCreated opens
        // it later.
        if (mSurfaceReady && mCamera == null && mSurfaceView != null) {
            try {
                initCamera(mSurfaceView.getHolder());
            } catch (Exception e) {
                Log.w(TAG, "camera not opened: " + e);
            }
        }
    }

    public synchronized void dormant() {
        // While asleep, surfaceCreated will not reopen the camera.
        mAwake = false;
        closeCamera();
    }

    public synchronized void releaseSelf() {
        // After this call the manager is finished: the camera is closed, the listener dropped and
        // the decode thread quit, and nothing reopens them.
        dormant();
        mListener = null;
        if (mSurfaceView != null) {
            mSurfaceView.getHolder().removeCallback(this);
        }
        if (mDecodeThread != null) {
            mDecodeThread.quit();
            mDecodeThread = null;
        }
    }

    /** Decodes the preview again after delayMillis (after a success, or after a picture was shown). */
    public void restartPreviewDecode(long delayMillis) {
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread but takes the manager's lock, so it cannot interleave
                // with opening or closing the camera.
                synchronized (MZXingManager.this) {
                    // The album flag clears even when the camera is closed; the preview and decode
                    // restart only if a camera is open.
                    mShowingPicFromAlbum = false;
                    if (mCamera != null) {
                        mCamera.startPreview();
                        mDecoding = true;
                        requestFrame();
                    }
                }
            }
        }, Math.max(0, delayMillis));
    }

    /** Reports the text as read from the preview. */
    public void handleDecode(String text) {
        synchronized (this) {
            // Stops the frame loop; it stays stopped until restartPreviewDecode or initCamera
            // turns it on again.
            mDecoding = false;
        }
        OnDecodeOverListener listener = mListener;
        if (listener == null) {
            return;
        }
        // decodeFrame only passes on text it actually read, so the failure branch is for callers
        // handing in null or empty text.
        if (text == null || text.isEmpty()) {
            listener.onDecodeFail();
        } else {
            listener.onDecodeSucess(text);
        }
    }

    /** Decodes a picture file; the answer reaches the listener on the main thread. */
    public void decodefrompic(final String path) {
        synchronized (this) {
            // The preview decode is paused while a picture is being handled, and the flag stays
            // set until restartPreviewDecode.
            mShowingPicFromAlbum = true;
            mDecoding = false;
        }
        Handler decodeHandler = mDecodeHandler;
        if (decodeHandler == null) {
            return;
        }
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the decode thread, so picture and preview decodes never run at the same
                // time there.
                final String text = decodePicture(path);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        OnDecodeOverListener listener = mListener;
                        if (listener == null) {
                            return;
                        }
                        // A picture yields null when it cannot be loaded or no code is found; both
                        // are reported as a failure from the picture.
                        if (text == null) {
                            listener.onDecodeFailFromPic();
                        } else {
                            listener.onDecodeSucessFormPic(text);
                        }
                    }
                });
            }
        });
    }

    String decodePicture(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // Reads only the size first, so a large picture is never loaded at full size.
        BitmapFactory.decodeFile(path, bounds);
        int sample = 1;
        // For a 4000 by 3000 picture: 4000 is above 1024 so sample becomes 2, 2000 is still above
        // so it becomes 4, and 1000 stops the loop.
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_PICTURE_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // An unreadable or missing file gives no bitmap and therefore no text.
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return decode(new RGBLuminanceSource(width, height, pixels));
    }

    private String decode(LuminanceSource source) {
        synchronized (mReader) {
            try {
                // The hybrid binarizer is tried first; if it finds nothing, the same image is
                // tried again with the global-histogram binarizer.
                Result result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
                return result.getText();
            } catch (Exception e) {
                // decodeWithState keeps state between calls, so the reader is reset before the
                // second try and again after it, whatever the result.
                mReader.reset();
            }
            try {
                Result result = mReader.decodeWithState(new BinaryBitmap(new GlobalHistogramBinarizer(source)));
                return result.getText();
            } catch (Exception e) {
                return null;
            } finally {
                mReader.reset();
            }
        }
    }

    private synchronized void requestFrame() {
        // Does nothing once the camera is closed or decoding is off, which is how every stop ends
        // the loop.
        if (mCamera == null || !mDecoding) {
            return;
        }
        // A one-shot callback delivers a single frame, so at most one frame is waiting or being
        // decoded at a time.
        mCamera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(final byte[] data, Camera camera) {
                final Camera.Size size;
                try {
                    // Reading parameters can throw once the camera is released; that frame is then
                    // dropped and the loop ends.
                    size = camera.getParameters().getPreviewSize();
                } catch (Exception e) {
                    return;
                }
                Handler decodeHandler = mDecodeHandler;
                if (data == null || size == null || decodeHandler == null) {
                    return;
                }
                decodeHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        decodeFrame(data, size.width, size.height);
                    }
                });
            }
        });
    }

    private void decodeFrame(byte[] data, int width, int height) {
        // The crop is a square three quarters of the frame's short side. For a 1920 by 1080 frame:
        // side 810, top 135, centre 960, left 555.
        int side = Math.min(width, height) * 3 / 4;
        int top = (height - side) / 2;
        // With the preview turned a quarter turn, the frame's width runs along the screen's
        // height, so the vertical position sets the crop's horizontal start.
        int centre = (int) (width * mScanAreaVerticalPosition);
        // Keeps the square inside the frame: position 0 gives left 0 instead of -405 for the 1920
        // by 1080 frame.
        int left = Math.max(0, Math.min(width - side, centre - side / 2));
        String text = decode(new PlanarYUVLuminanceSource(data, width, height, left, top, side, side, false));
        if (text == null) {
            // A miss asks for the next frame right away, from the decode thread.
            requestFrame();
            return;
        }
        final String found = text;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                handleDecode(found);
            }
        });
    }

    private void closeCamera() {
        // Turned off first, so a decode that finishes later asks for no new frame.
        mDecoding = false;
        if (mCamera != null) {
            try {
                // The pending one-shot callback is removed so no frame arrives for a released
                // camera.
                mCamera.setOneShotPreviewCallback(null);
                mCamera.stopPreview();
            } finally {
                // Released even if stopping the preview throws; null lets wakeup or surfaceCreated
                // open a new camera.
                mCamera.release();
                mCamera = null;
            }
        }
    }

    @Override
    public synchronized void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        // Opens the camera only when wakeup has already run; otherwise wakeup opens it later.
        if (mAwake && mCamera == null) {
            try {
                initCamera(holder);
            } catch (Exception e) {
                Log.w(TAG, "camera not opened: " + e);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public synchronized void surfaceDestroyed(SurfaceHolder holder) {
        // The preview loses its display, so the camera closes; mAwake is kept, so a new surface
        // reopens the camera.
        mSurfaceReady = false;
        closeCamera();
    }
}
