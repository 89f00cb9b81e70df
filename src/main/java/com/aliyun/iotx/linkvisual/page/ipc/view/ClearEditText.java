/*
 * An edit text that shows a clear icon in its right compound-drawable slot while it has focus and
 * contains text. A tap that ends on that icon empties the text. init reuses a right drawable set
 * in XML, or falls back to a resource, sizes it to 20 dp square, and registers the view as its own
 * focus and text listener. The focused field mirrors focus so that text changes toggle the icon
 * only while focused; setHasFoucs sets that flag directly.
 */
package com.aliyun.iotx.linkvisual.page.ipc.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.aliyun.iotx.linkvisual.page.ipc.R;

public class ClearEditText extends AppCompatEditText implements TextWatcher, View.OnFocusChangeListener {
    public Drawable clearIcon;
    public boolean focused;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // getCompoundDrawables returns left, top, right and bottom, so index 2 is the right slot.
        // Reusing it keeps an icon that was declared in the layout.
        clearIcon = getCompoundDrawables()[2];

        if (clearIcon == null) {

            clearIcon = getResources().getDrawable(R.drawable.ipc_edit_delete);
        }

        // Converts 20 dp to pixels, for example 60 px at density 3.0. The result is used as both
        // the width and the height of the icon.
        int screenWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                20,
                getResources().getDisplayMetrics());

        // Bounds must be set here because setCompoundDrawables draws each drawable with its
        // existing bounds.
        clearIcon.setBounds(0, 0, screenWidth, screenWidth);
        // The icon starts hidden until focus arrives while text is present.
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        focused = hasFocus;
        if (hasFocus) {
            // On gaining focus, the icon appears only if text is already there.
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // While unfocused, text changes, including programmatic setText, do not show the icon.
        if (focused) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The right slot is null whenever the icon is hidden, so a tap there then does
            // nothing.
            if (getCompoundDrawables()[2] != null) {

                // getTotalPaddingRight includes the drawable width and its padding, so this range
                // covers the icon horizontally, inside the plain right padding.
                boolean touchable = (int) event.getX() > (getWidth() - getTotalPaddingRight())
                        && ((int) event.getX() < ((getWidth() - getPaddingRight())));


                // Assumes the icon is vertically centred. For example, with a view height of 120
                // and an icon height of 60, it gives top 30 and bottom 90.
                int top = (getHeight() - getCompoundDrawables()[2].getBounds().height()) / 2;
                int bottom = top + getCompoundDrawables()[2].getBounds().height();
                boolean touchableY = (int) event.getY() > top && (int) event.getY() < bottom;

                if (touchable && touchableY) {
                    this.setText("");
                }
            }
        }

        // super still runs, so the same tap also places the cursor and takes focus.
        return super.onTouchEvent(event);
    }

    public void setClearIconVisible(boolean visible) {
        // Passing null removes the icon, while the other three slots are put back unchanged.
        Drawable right = visible ? clearIcon : null;

        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1],
                right,
                getCompoundDrawables()[3]);
    }

    public void setClearIconVisibleP(boolean visible) {
        setClearIconVisible(visible);
    }

    public void setHasFoucs(boolean hasFoucs) {
        this.focused = hasFoucs;
    }
}
