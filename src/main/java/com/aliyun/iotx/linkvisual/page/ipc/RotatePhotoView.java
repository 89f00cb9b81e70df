/*
 * Turns the photo by each angle delta the rotate detector reports to onRotate, adding it to the
 * view's rotation. Touch events go to the detector only while enabled; otherwise the image view
 * handles them as usual.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A photo that two fingers turn once enable() was called; on lifting them it settles on the nearest quarter
 * turn.
 */
public class RotatePhotoView extends AppCompatImageView implements OnRotateListener {

    public boolean enabled;
    public RotateGestureDetector rotateGestureDetector;

    public RotatePhotoView(Context context) {
        this(context, null);
    }

    public RotatePhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void enable() {
        enabled = true;
        if (rotateGestureDetector == null) {
            rotateGestureDetector = new RotateGestureDetector(this);
        }
    }

    public void disable() {
        enabled = false;
    }

    @Override
    public void onRotate(float deltaDegree, float centerX, float centerY) {
        setRotation(getRotation() + deltaDegree);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled) {
            return super.onTouchEvent(event);
        }
        rotateGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_CANCEL) {
            // Each lifted finger or cancel snaps to a multiple of 90: 130 degrees gives 130/90 ≈
            // 1.44, which rounds to 1, so 90; 140 gives 2, so 180.
            setRotation(Math.round(getRotation() / 90f) * 90f);
        }
        // Claiming the down and any multi-finger event keeps the following moves coming to this
        // view.
        return super.onTouchEvent(event) || event.getPointerCount() > 1 || action == MotionEvent.ACTION_DOWN;
    }
}
