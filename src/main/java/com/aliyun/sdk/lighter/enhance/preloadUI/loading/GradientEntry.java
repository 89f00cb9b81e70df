package com.aliyun.sdk.lighter.enhance.preloadUI.loading;

/**
 * One colour stop of the preload view's gradient; stops sort by their percentage.
 */
public class GradientEntry implements Comparable<GradientEntry> {
    public int color;
    public double percentage;

    @Override
    public int compareTo(GradientEntry other) {
        return Double.compare(percentage, other.percentage);
    }
}
