/*
 * Vertical index bar that draws a set of letters in equal-height cells and reports which letter a
 * finger is over. dispatchTouchEvent maps the touch's y position to a cell index, notifies the
 * listener when the index changes and stores it in choose; onDraw paints each letter centred in
 * its cell, with the chosen one in fake bold. Until setSortLetter supplies letters, nothing is
 * drawn and touches pass through. Static helpers convert between dp and px and reduce a DeviceData
 * list to one entry per sortLetters value.
 */
package com.aliyun.iot.ilop.module.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.aliyun.iot.data.find.DeviceData;
import com.aliyun.iot.ilop.page.device.add.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class LetterListView extends View {

    /**
     * Null until setSortLetter; touch handling and drawing both check for null or empty first.
     */
    public String[] letters;

    /**
     * Index of the highlighted letter, or -1 when none is touched.
     */
    public int choose = -1;
    public OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    public Paint paint = new Paint();
    public boolean showBkg = false;
    /**
     * Holds a color resource id, not a color value; onDraw resolves it through
     * getResources().getColor, so setTextColor must be given a resource id as well.
     */
    public int textcolor = R.color.deviceadd_color_FFFFFF;

    public LetterListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LetterListView(Context context) {
        super(context);
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 11dp at density 2.75 gives
        // 30.25 + 0.5, which becomes 30.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // The reverse conversion rounds the same way: 30px at density 2.75 gives about 10.9 + 0.5,
        // which becomes 11.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 利用TreeSet实现集合去重
     */
    public static ArrayList<DeviceData> removeDuplicateUser(List<DeviceData> list) {
        // Only sortLetters is compared, so entries with equal letters count as duplicates and the
        // first one is kept. "#" sorts first and "@" last.
        Set<DeviceData> set = new TreeSet(new Comparator<DeviceData>() {

            @Override
            public int compare(DeviceData o1, DeviceData o2) {
            if(o1.sortLetters.equals(o2.sortLetters)) {
                return 0;
            }
            if(o1.sortLetters.equals("@") || o2.sortLetters.equals("#") ) {
                return 1;
            }
            else if(o1.sortLetters.equals("#") || o2.sortLetters.equals("@")){
                return -1;
            }
            else{
                // compareTo is case-sensitive, so uppercase letters sort before lowercase ones.
                return o1.sortLetters.compareTo(o2.sortLetters);
            }
            }
        });
        set.addAll(list);
        // The result follows the comparator's order, not the input order: sortLetters B, #, A, B
        // become #, A, B.
        return new ArrayList<DeviceData>(set);
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Without letters the event goes to the normal View handling instead of being consumed.
        if (letters == null || letters.length <= 0) {
            return super.dispatchTouchEvent(event);
        }
        final int action = event.getAction();
        final float y = event.getY();
        final int oldChoose = choose;
        final OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;
        // Example: height 260, 26 letters, y 35 gives 3.5, which truncates to index 3. Small
        // negative y also truncates toward zero and maps to 0, while larger out-of-range values
        // fail the bounds check below.
        final int c = (int) (y / getHeight() * letters.length);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                showBkg = true;
                // Fires only when the index changes, and only with a listener set; without one,
                // choose is not updated and the highlight stays put.
                if (oldChoose != c && listener != null) {
                    if (c >= 0 && c < letters.length) {
                        listener.onTouchingLetterChanged(letters[c]);
                        choose = c;
                        invalidate();
                    }
                }

                break;
            case MotionEvent.ACTION_MOVE:
                if (oldChoose != c && listener != null) {
                    if (c >= 0 && c < letters.length) {
                        listener.onTouchingLetterChanged(letters[c]);
                        choose = c;
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting or cancelling clears the highlight, so the next touch notifies again
                // even if it lands on the same letter.
                showBkg = false;
                choose = -1;
                invalidate();
                break;
        }
        // Returning true consumes every event, so the view keeps getting MOVE and UP events for
        // the gesture.
        return true;

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (letters == null || letters.length <= 0) {
            return;
        }
        final int height = getHeight();
        final int width = getWidth();

        // The integer division leaves the remainder pixels unused at the bottom, while the touch
        // mapping divides the full height. Example: height 500 with 26 letters draws 19px cells,
        // but touch cells are about 19.23px.
        final int cellHeight = height / letters.length;

        for (int i = 0; i < letters.length; i++) {
            paint.setColor(getResources().getColor(textcolor));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            if (i == choose) {
                // The chosen letter keeps the same color and differs only by fake bold.
                paint.setColor(getResources().getColor(textcolor));
                paint.setFakeBoldText(true);
            }
            paint.setTextSize(dip2px(getContext(),11));

            final float textWidth = paint.measureText(letters[i]);

            final float strX = width / 2 - textWidth / 2;
            // drawText uses y as the baseline, so each letter sits on the bottom edge of its cell.
            final float strY = cellHeight * i + cellHeight;

            if ("I".equalsIgnoreCase(letters[i])) {
                final float addX = paint.measureText(letters[i]);
                // "I" is narrow, so it is shifted right by its width divided by 2.5 beyond the
                // centred position.
                canvas.drawText(letters[i], strX + addX / 2.5f, strY, paint);
                // The reset clears fake bold and all other settings, which is why color, typeface,
                // anti-aliasing and size are applied again on every pass.
                paint.reset();
            } else {
                canvas.drawText(letters[i], strX, strY, paint);
                paint.reset();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch handling is done entirely in dispatchTouchEvent, so this only defers to View.
        return super.onTouchEvent(event);
    }

    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    public void setSortLetter(String[] letters) {
        this.letters = letters;
        // requestLayout and invalidate make the new letter set take effect in both size and
        // drawing.
        requestLayout();
        invalidate();
    }

    public void setTextColor(int color) {
        textcolor = color;
        invalidate();
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

}
