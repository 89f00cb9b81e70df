/* Stands in for the camera media SDK (the camera and its video stream are a device): no video or audio is decoded. */
package com.aliyun.iotx.linkvisual.media.video.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.TextureView;

/** The live picture's view: taps and long presses go to its listener; a double tap zooms in, once more out. */
public class ZoomableTextureView extends TextureView {

    public interface OnZoomableTextureListener {
        boolean onDoubleTap(ZoomableTextureView view, MotionEvent e);

        boolean onSingleTapConfirmed(ZoomableTextureView view, MotionEvent e);

        void onLongPress(ZoomableTextureView view, MotionEvent e);

        void onScaleChanged(ZoomableTextureView view, float scale);
    }

    private OnZoomableTextureListener listener;
    private float maxScale = 1f;
    private float scale = 1f;
    private final GestureDetector detector;

    public ZoomableTextureView(Context context) {
        this(context, null);
    }

    public ZoomableTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return listener != null && listener.onSingleTapConfirmed(ZoomableTextureView.this, e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (listener != null && !listener.onDoubleTap(ZoomableTextureView.this, e)) {
                    return false;
                }
                setScale(scale > 1f ? 1f : Math.min(2f, maxScale));
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (listener != null) {
                    listener.onLongPress(ZoomableTextureView.this, e);
                }
            }
        });
    }

    public void setOnZoomableTextureListener(OnZoomableTextureListener listener) {
        this.listener = listener;
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public float getScale() {
        return scale;
    }

    /** Back to the whole picture. */
    public void zoomOut(boolean animate) {
        setScale(1f);
    }

    private void setScale(float scale) {
        if (this.scale == scale) {
            return;
        }
        this.scale = scale;
        setScaleX(scale);
        setScaleY(scale);
        if (listener != null) {
            listener.onScaleChanged(this, scale);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
