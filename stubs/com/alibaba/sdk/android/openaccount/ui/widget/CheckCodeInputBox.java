/* Stands in for the account SDK (sign-in service) the account pages build on; its service is the cloud stand-in. */
package com.alibaba.sdk.android.openaccount.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.aliyun.iot.aep.sdk.login.oa.ui.R;

/** A code field: the icon, a divider, the code input and the button that has the code sent. */
public class CheckCodeInputBox extends LinearLayout {

    private final InputBoxWithClear inputBoxWithClear;
    private final Button send;

    public CheckCodeInputBox(Context context) {
        this(context, null);
    }

    public CheckCodeInputBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        ImageView icon = new ImageView(context);
        icon.setId(R.id.left_icon);
        addView(icon);
        View divider = new View(context);
        divider.setBackgroundColor(0xFFE0E0E0);
        addView(divider, new LayoutParams(1, LayoutParams.MATCH_PARENT));
        inputBoxWithClear = new InputBoxWithClear(context);
        addView(inputBoxWithClear, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        send = new Button(context);
        send.setId(R.id.send);
        addView(send);
    }

    public InputBoxWithClear getInputBoxWithClear() {
        return inputBoxWithClear;
    }

    public EditText getEditText() {
        return inputBoxWithClear.getEditText();
    }

    public Button getSend() {
        return send;
    }

    /** The button's text, by the name of a string of the app. */
    public void setSendText(String name) {
        int id = getResources().getIdentifier(name, "string", getContext().getPackageName());
        send.setText(id != 0 ? getResources().getString(id) : name);
    }
}
