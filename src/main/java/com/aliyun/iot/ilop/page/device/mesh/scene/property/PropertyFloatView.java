/*
 * Draws a vertical bar between top and bottom margins of 1.5 text heights each, fills it from the
 * bottom in proportion to current within min..max, and lets a drag set current. dataInit picks
 * integer or decimal display, then init normalises the range and step and snaps the value. onDraw
 * and onTouchEvent share the same top and bottom geometry, and each drag that lands on a new
 * snapped value redraws and calls the listener.
 */
package com.aliyun.iot.ilop.page.device.mesh.scene.property;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.text.DecimalFormat;

/**
 * A vertical slider for a numeric property of the property dialog: the bar fills from the bottom up to
 * the value (between min and max, in steps), the value and unit above it, the property's name below.
 * Dragging changes the value; the listener hears each new value.
 */
public class PropertyFloatView extends View {

    public float min;
    public float max = 100;
    public float step = 1;
    public String unit = "";
    public String name = "";
    public float current;
    public boolean integer;
    public OnValueChangeListener listener;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface OnValueChangeListener {
        boolean onValueChange(float current, View view);
    }

    public PropertyFloatView(Context context) {
        super(context);
        trackPaint.setColor(Color.parseColor("#E5E5E5"));
        fillPaint.setColor(Color.parseColor("#0079FF"));
        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    public void dataInit(float min, float max, float step, String unit, String name, int value) {
        // integer is set before init because init's default step depends on it.
        integer = true;
        init(min, max, step, unit, name, value);
    }

    public void dataInit(float min, float max, float step, String unit, String name, float value) {
        integer = false;
        init(min, max, step, unit, name, value);
    }

    private void init(float min, float max, float step, String unit, String name, float value) {
        this.min = min;
        // A max not above min becomes min + 1, so max - min is never zero in onDraw and
        // onTouchEvent: min 10 and max 10 give max 11.
        this.max = max > min ? max : min + 1;
        // A step of zero or less falls back to 1 for integers and 0.01 otherwise, keeping the
        // division in clamp finite.
        this.step = step > 0 ? step : (integer ? 1 : 0.01f);
        this.unit = unit == null ? "" : unit;
        this.name = name == null ? "" : name;
        this.current = clamp(value);
        invalidate();
    }

    public void setListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    public float getCurrent() {
        return current;
    }

    private float clamp(float value) {
        // Snaps to the nearest step counted from min, then caps at both ends. With min 0, max 100
        // and step 5, value 12 gives 12 / 5 = 2.4, rounded to 2, so 10; value 130 snaps to 130 and
        // is capped to 100.
        float stepped = min + Math.round((value - min) / step) * step;
        return Math.max(min, Math.min(max, stepped));
    }

    private float textHeight() {
        return textPaint.getTextSize() * 1.5f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float top = textHeight();
        float bottom = getHeight() - textHeight();
        float left = getWidth() / 4f;
        float right = getWidth() * 3 / 4f;
        canvas.drawRect(left, top, right, bottom, trackPaint);
        // The fill's top edge as a y coordinate: with height 300 and text size 40, top is 60 and
        // bottom is 240. Min 0, max 100 and current 25 then put it at 240 - 180 * 0.25 = 195.
        float filled = bottom - (bottom - top) * (current - min) / (max - min);
        canvas.drawRect(left, filled, right, bottom, fillPaint);
        // Integers drop any fraction; decimals show two places, so 12.5 shows as 12.50.
        String shown = integer ? String.valueOf((int) current) : new DecimalFormat("#.00").format(current);
        canvas.drawText(shown + unit, getWidth() / 2f, textPaint.getTextSize(), textPaint);
        canvas.drawText(name, getWidth() / 2f, getHeight() - textPaint.getTextSize() / 3, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float top = textHeight();
                float bottom = getHeight() - textHeight();
                // A view too short for the bar consumes the event but changes nothing.
                if (bottom <= top) {
                    return true;
                }
                // Fraction of the bar below the finger: with top 60 and bottom 240, y 150 gives
                // 0.5 and so value 50 for range 0..100. A finger above the top or below the bottom
                // gives more than 1 or less than 0, which clamp caps.
                float fraction = (bottom - event.getY()) / (bottom - top);
                float value = clamp(min + fraction * (max - min));
                // The listener hears only changes, so a drag that stays within one step makes no
                // calls.
                if (value != current) {
                    current = value;
                    invalidate();
                    if (listener != null) {
                        listener.onValueChange(current, this);
                    }
                }
                // Returning true for ACTION_DOWN keeps the gesture's later move and up events
                // coming to this view.
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
