/*
 * Builds a priority list of creators from the extras and answers every TransitionCreater query by
 * asking them in order. The first answer that counts as set wins. The constructor always appends a
 * fallback, so the list is never empty. Each kind of value has its own notion of unset: null or
 * untyped images, null titles, null or empty colour arrays, negative durations, and thrown
 * exceptions for int colours.
 */
package com.aliyun.iot.aep.page.rn;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.aliyun.alink.page.rn.loading.ImageInfo;
import com.aliyun.alink.page.rn.loading.TransitionFactory;
import com.aliyun.alink.page.rn.loading.creater.BoneTransitionCreater;
import com.aliyun.alink.page.rn.loading.creater.DefaultBoneTransitionCreater;
import com.aliyun.alink.page.rn.router.DSLManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A plugin page's loading look, from its extras: each value is asked of the creators in turn - the
 * custom one the opener put in the extras ("CustomBoneTransitionCreater"), the page's DSL (its
 * "configId", or a "dsl" extra), then the program's default (TransitionFactory) or a plain grey
 * one. A creator defers by answering "not set" (null, -1) or, for colours, by throwing.
 */
public class PageConfig implements TransitionCreater {

    /**
     * The order is custom creator, then DSL, then fallback. Earlier entries take precedence for
     * every value except isImmersed.
     */
    public final List<TransitionCreater> creaters = new ArrayList<TransitionCreater>();

    public PageConfig(Bundle extras) {
        if (extras != null) {
            Parcelable custom = extras.getParcelable("CustomBoneTransitionCreater");
            // A parcelable that does not implement TransitionCreater is silently skipped.
            if (custom instanceof TransitionCreater) {
                creaters.add((TransitionCreater) custom);
            }
            String dsl = extras.getString("dsl");
            String configId = extras.getString("configId");
            // A non-empty "dsl" extra wins over "configId". The id is looked up only when no DSL
            // text was given, and an empty lookup result adds no DSL creator.
            if (TextUtils.isEmpty(dsl) && !TextUtils.isEmpty(configId)) {
                dsl = DSLManager.getInstance().getDSL(configId);
            }
            if (!TextUtils.isEmpty(dsl)) {
                creaters.add(new DslConfig(dsl));
            }
        }
        // Uses the program-wide default when TransitionFactory has one; otherwise it builds the
        // grey look below.
        BoneTransitionCreater fallback = TransitionFactory.getInstance().getDefaultTransitionCreater();
        if (fallback == null) {
            fallback = DefaultBoneTransitionCreater.newBuilder()
                    .setTitleColor(Color.BLACK)
                    .setBackArrowColor(Color.BLACK)
                    .setFadeDuration(200)
                    .setMaxInterval(600)
                    .setErrorMessageColor(Color.BLACK)
                    .setBackground(Color.parseColor("#CCCCCC"))
                    .setProgressColors(new int[]{Color.parseColor("#00FFFFFF"), Color.parseColor("#333333")})
                    .build();
        }
        creaters.add(fallback);
    }

    /**
     * Lets color() run one shared loop for each int colour getter. A method reference such as
     * TransitionCreater::getTitleColor fits it.
     */
    public interface ColorGetter {
        int get(TransitionCreater creater);
    }

    /**
     * An int colour has no spare value for "unset", so a creator signals unset by throwing. The
     * first creator that returns normally wins, even with 0. Example: custom throws, DSL returns
     * red, so the result is red. If all of them throw, the result is 0.
     */
    public final int color(ColorGetter getter) {
        for (TransitionCreater creater : creaters) {
            try {
                return getter.get(creater);
            } catch (Exception e) {
                // not set by this creator
            }
        }
        return 0;
    }

    @Override
    public ImageInfo getBackground() {
        for (TransitionCreater creater : creaters) {
            ImageInfo info = creater.getBackground();
            // An ImageInfo whose type is null counts as unset, as does null.
            if (info != null && info.getType() != null) {
                return info;
            }
        }
        return null;
    }

    @Override
    public ImageInfo getErrorIcon() {
        for (TransitionCreater creater : creaters) {
            ImageInfo info = creater.getErrorIcon();
            if (info != null && info.getType() != null) {
                return info;
            }
        }
        return null;
    }

    @Override
    public int getTitleColor() {
        return color(TransitionCreater::getTitleColor);
    }

    @Override
    public int getBackArrowColor() {
        return color(TransitionCreater::getBackArrowColor);
    }

    @Override
    public int getErrorMessageColor() {
        return color(TransitionCreater::getErrorMessageColor);
    }

    @Override
    public String getTitle() {
        for (TransitionCreater creater : creaters) {
            String title = creater.getTitle();
            // Only null defers. An empty title is a valid answer and stops the search.
            if (title != null) {
                return title;
            }
        }
        return null;
    }

    @Override
    public boolean isImmersed() {
        // Any creator saying true makes the page immersed. An earlier false cannot override a
        // later true.
        for (TransitionCreater creater : creaters) {
            if (creater.isImmersed()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int[] getProgressColors() {
        for (TransitionCreater creater : creaters) {
            int[] colors = creater.getProgressColors();
            // An empty array counts as unset, like null.
            if (colors != null && colors.length > 0) {
                return colors;
            }
        }
        return null;
    }

    @Override
    public long getMaxInterval() {
        for (TransitionCreater creater : creaters) {
            long value = creater.getMaxInterval();
            // Values below 0 mean unset, while 0 is a real answer. Example: custom -1 and DSL 300
            // give 300; all unset gives 0.
            if (value > -1) {
                return value;
            }
        }
        return 0;
    }

    @Override
    public long getFadeDuration() {
        for (TransitionCreater creater : creaters) {
            long value = creater.getFadeDuration();
            // Same rule as getMaxInterval: the first value of 0 or more wins, otherwise 0.
            if (value > -1) {
                return value;
            }
        }
        return 0;
    }
}
