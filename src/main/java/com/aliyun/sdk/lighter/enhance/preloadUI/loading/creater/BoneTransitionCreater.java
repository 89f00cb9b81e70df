/*
 * Supplies the fallback values for every transition getter: images, title and progress colors come
 * back null, durations -1 and immersion false, while each color getter throws
 * UnsupportedOperationException, so a subclass that defers to super for an unset color raises that
 * exception.
 */
package com.aliyun.sdk.lighter.enhance.preloadUI.loading.creater;

import com.aliyun.sdk.lighter.enhance.preloadUI.loading.ImageInfo;

public class BoneTransitionCreater implements TransitionCreater {
    @Override
    public ImageInfo getBackground() {
        return null;
    }

    @Override
    public int getTitleColor() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public boolean isImmersed() {
        return false;
    }

    @Override
    public int getBackArrowColor() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int[] getProgressColors() {
        return null;
    }

    @Override
    public long getMaxInterval() {
        return -1;
    }

    @Override
    public long getFadeDuration() {
        return -1;
    }

    @Override
    public int getErrorMessageColor() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ImageInfo getErrorIcon() {
        return null;
    }
}
