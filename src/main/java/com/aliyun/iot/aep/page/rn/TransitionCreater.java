package com.aliyun.iot.aep.page.rn;

import com.aliyun.alink.page.rn.loading.ImageInfo;

/**
 * What a plugin page's loading (transition) view shows: background, title and its colour, back
 * arrow colour, progress colours and timing, the error icon and message colour, and whether it
 * draws under the status bar.
 */
public interface TransitionCreater {
    ImageInfo getBackground();

    int getTitleColor();

    String getTitle();

    boolean isImmersed();

    int getBackArrowColor();

    int[] getProgressColors();

    long getMaxInterval();

    long getFadeDuration();

    int getErrorMessageColor();

    ImageInfo getErrorIcon();
}
