/*
 * Base TransitionCreater whose every method returns an unset answer: -1 for the two durations,
 * null or false for the rest, and an UnsupportedOperationException for the three color getters.
 */
package com.aliyun.alink.page.rn.loading.creater;

import com.aliyun.alink.page.rn.loading.ImageInfo;
import com.aliyun.iot.aep.page.rn.TransitionCreater;

public class BoneTransitionCreater implements TransitionCreater {
    @Override
    public long getMaxInterval() {
        return -1L;
    }

    @Override
    public int[] getProgressColors() {
        return null;
    }

    @Override
    public long getFadeDuration() {
        return -1L;
    }

    /**
     * Throws because an int cannot be null; subclasses call this when their has-flag is false, so
     * an unset color shows up as this exception.
     */
    @Override
    public int getTitleColor() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getBackArrowColor() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getErrorMessageColor() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isImmersed() {
        return false;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public ImageInfo getBackground() {
        return null;
    }

    @Override
    public ImageInfo getErrorIcon() {
        return null;
    }
}
