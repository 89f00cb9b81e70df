/*
 * Turns touches into pan and tilt commands for IPtzActionListener. onTouchEvent works out the
 * finger's offset from the centre; moveBall clamps it to the pad's radius, moves the drawn ball
 * and reports a new direction through report; release ends the held direction on lift or cancel.
 * The fields ballX, ballY, heldDirection and moved carry state between events. Only after
 * setParams does onDraw have drawables to draw, and a null listener lets the ball move but reports
 * nothing.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * The pan and tilt pad: a ball dragged from the pad's centre. A drag past the useless space (a fraction of the
 * radius around the centre) reports the direction it points (up, right, down or left) with how far, 0 to 1, once
 * each time the direction held changes; the release reports that direction at 0 (the camera stops). A short tap
 * reports a click in that direction. Move mode 1 lets only pan (left and right) through, 2 only tilt.
 */
public class PtzControlView extends View {

    public static final int DIRECTION_UP = 1;
    public static final int DIRECTION_DOWN = 2;
    public static final int DIRECTION_RIGHT = 3;
    public static final int DIRECTION_LEFT = 4;

    public interface IPtzActionListener {
        void click(int direction);

        void down();

        void directUpChanged(double percent);

        void directRightChanged(double percent);

        void directBottomChanged(double percent);

        void directLeftChanged(double percent);
    }

    public PtzPadParams params;
    public IPtzActionListener listener;
    /** The direction the finger holds (0 for none). */
    public int heldDirection;
    /**
     * A fraction of the radius, 0 by default, so every drag counts until it is set.
     */
    public float uselessSpace;
    public int moveMode;
    public float ballX;
    public float ballY;
    /**
     * True once a drag in this touch has got past the useless space; it makes the lift end a drag
     * rather than count as a tap.
     */
    public boolean moved;
    public Drawable pad;
    public Drawable ball;

    public PtzControlView(Context context) {
        this(context, null);
    }

    public PtzControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParams(PtzPadParams params) {
        this.params = params;
        // A resource of 0 leaves that drawable null, and onDraw skips it.
        pad = params.padResource != 0 ? ContextCompat.getDrawable(getContext(), params.padResource) : null;
        ball = params.ballResource != 0 ? ContextCompat.getDrawable(getContext(), params.ballResource) : null;
        invalidate();
    }

    public void setListener(IPtzActionListener listener) {
        this.listener = listener;
    }

    public void setUselessSpace(float uselessSpace) {
        this.uselessSpace = uselessSpace;
    }

    public void setMoveMode(int moveMode) {
        this.moveMode = moveMode;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (pad != null) {
            pad.setBounds(0, 0, width, height);
            pad.draw(canvas);
        }
        if (ball != null) {
            // The ball's radius is a sixth of the shorter side, drawn at the centre plus the
            // offset; for example, a 300 by 300 pad gives a 50 px ball.
            int ballRadius = Math.min(width, height) / 6;
            int cx = (int) (width / 2f + ballX);
            int cy = (int) (height / 2f + ballY);
            ball.setBounds(cx - ballRadius, cy - ballRadius, cx + ballRadius, cy + ballRadius);
            ball.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        // A view not yet laid out has no radius, so its touches are refused.
        if (radius <= 0) {
            return false;
        }
        float dx = event.getX() - getWidth() / 2f;
        float dy = event.getY() - getHeight() / 2f;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each touch starts as a tap until moveBall sees the finger leave the useless
                // space.
                moved = false;
                if (listener != null) {
                    listener.down();
                }
                moveBall(dx, dy, radius);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveBall(dx, dy, radius);
                return true;
            case MotionEvent.ACTION_UP:
                // The drag ends before the tap is checked; a tap that never left the useless space
                // has held no direction, so release reports nothing for it.
                release();
                if (!moved && listener != null) {
                    // The tap's direction comes from where the finger lifts.
                    int direction = directionOf(dx, dy);
                    if (direction != 0) {
                        listener.click(direction);
                    }
                }
                // The ball goes back to the centre after every touch.
                ballX = 0;
                ballY = 0;
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                release();
                ballX = 0;
                ballY = 0;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveBall(float dx, float dy, float radius) {
        double distance = Math.hypot(dx, dy);
        if (distance > radius) {
            // Scaled onto the rim; for example, radius 100 and an offset of (150, 0) become (100,
            // 0) at distance 100.
            dx = (float) (dx * radius / distance);
            dy = (float) (dy * radius / distance);
            distance = radius;
        }
        ballX = dx;
        ballY = dy;
        invalidate();
        // Example: radius 100 and useless space 0.2 ignore a finger within 20 px, though the ball
        // still follows it.
        if (distance < uselessSpace * radius) {
            return;
        }
        if (listener == null) {
            return;
        }
        moved = true;
        int direction = directionOf(dx, dy);
        // Only a change of direction is reported, with the distance at that moment; further moves
        // in the same direction send nothing. Example: at radius 100, offset (30, -50) is about 58
        // away, so UP is reported at about 0.58.
        if (direction != heldDirection) {
            heldDirection = direction;
            report(direction, distance / radius);
        }
    }

    /** The finger lifts: the direction it held, at 0. */
    private void release() {
        if (heldDirection != 0 && listener != null) {
            report(heldDirection, 0);
        }
        heldDirection = 0;
    }

    private void report(int direction, double percent) {
        switch (direction) {
            case DIRECTION_UP:
                listener.directUpChanged(percent);
                break;
            case DIRECTION_DOWN:
                listener.directBottomChanged(percent);
                break;
            case DIRECTION_RIGHT:
                listener.directRightChanged(percent);
                break;
            case DIRECTION_LEFT:
                listener.directLeftChanged(percent);
                break;
            default:
                break;
        }
    }

    /** The main direction of the offset, within the move mode; 0 when the mode allows none. */
    private int directionOf(float dx, float dy) {
        // A tie counts as horizontal, and a zero offset counts as right or down.
        boolean horizontal = Math.abs(dx) >= Math.abs(dy);
        if (moveMode == 1) {
            horizontal = true;
        } else if (moveMode == 2) {
            horizontal = false;
        }
        if (horizontal) {
            return dx >= 0 ? DIRECTION_RIGHT : DIRECTION_LEFT;
        }
        return dy >= 0 ? DIRECTION_DOWN : DIRECTION_UP;
    }
}
