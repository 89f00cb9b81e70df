/*
 * A horizontal, determinate progress bar whose range is fixed at 0 to 100.
 */
package com.aliyun.alink.page.rn.preload;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The plugin loading dialog's progress bar (0-100).
 */
public class BGAProgressBar extends ProgressBar {
    public BGAProgressBar(Context context) {
        this(context, null);
    }

    public BGAProgressBar(Context context, AttributeSet attrs) {
        // The horizontal style attribute is passed as the default style, so no layout style is
        // needed.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(false);
        setMax(100);
    }
}
