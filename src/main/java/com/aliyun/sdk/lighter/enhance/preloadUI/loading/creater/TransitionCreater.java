package com.aliyun.sdk.lighter.enhance.preloadUI.loading.creater;

import com.aliyun.sdk.lighter.enhance.preloadUI.loading.ImageInfo;

/**
 * What the preload (transition) view of a page shows: background, title and its colour, back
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
