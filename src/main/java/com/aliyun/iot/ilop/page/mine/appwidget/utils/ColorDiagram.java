package com.aliyun.iot.ilop.page.mine.appwidget.utils;

import android.graphics.Color;

import java.util.Random;

/**
 * The palette a scene widget falls back to for a scene without a usable icon colour: each call
 * picks one of the colours at random.
 */
public class ColorDiagram {
    public final String[] mColors = new String[]{
            "#39add1", "#3079ab", "#c25975", "#e15258", "#f9845b", "#838cc7", "#7d669e",
            "#53bbb4", "#51b46d", "#e0ab18", "#637a91", "#f092b0", "#b7c0c7"
    };

    private final Random mRandom = new Random();

    public int getColor() {
        return Color.parseColor(mColors[mRandom.nextInt(mColors.length)]);
    }
}
