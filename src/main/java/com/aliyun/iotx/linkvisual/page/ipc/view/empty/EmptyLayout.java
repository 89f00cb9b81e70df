/*
 * Shows one centered text in place of a list's content, chosen by a state code. setErrorType
 * stores the code, makes the view visible and sets the text for the error, loading or no-data
 * state, and hides the view for any other code. The no-data text is kept on its own, so
 * setNoDataContent may come before or after the switch to the no-data state; it changes the label
 * only while that state is current.
 */
package com.aliyun.iotx.linkvisual.page.ipc.view.empty;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.aliyun.iotx.linkvisual.page.ipc.R;

/**
 * The view a list page shows in place of an empty list: a network error (1), loading (2), no data
 * (3, with the page's own text), or nothing, hidden (4).
 */
public class EmptyLayout extends FrameLayout {

    public static final int NETWORK_ERROR = 1;
    public static final int NETWORK_LOADING = 2;
    public static final int NODATA = 3;
    public static final int HIDE_LAYOUT = 4;

    public TextView textView;
    public String noDataContent;
    /**
     * Starts hidden, and the constructor applies the same code, so the visibility matches this
     * field from the start.
     */
    public int errorType = HIDE_LAYOUT;

    public EmptyLayout(Context context) {
        this(context, null);
    }

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new TextView(context);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setErrorType(HIDE_LAYOUT);
    }

    public void setNoDataContent(String noDataContent) {
        this.noDataContent = noDataContent;
        if (errorType == NODATA) {
            textView.setText(noDataContent);
        }
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
        // Made visible first so that each known state shows; the default branch undoes this for
        // any other code, such as 4 or 0.
        setVisibility(View.VISIBLE);
        switch (errorType) {
            case NETWORK_ERROR:
                textView.setText(R.string.error_view_network_error_click_to_refresh);
                break;
            case NETWORK_LOADING:
                textView.setText(R.string.ipc_loading);
                break;
            case NODATA:
                textView.setText(noDataContent);
                break;
            default:
                setVisibility(View.GONE);
                break;
        }
    }

    public int getErrorType() {
        return errorType;
    }
}
