/*
 * Derives a loading-transition style from a JSON description carried in an Android Bundle under
 * the key dsl. The Bundle constructor converts that value to a fastjson JSONObject and hands it to
 * the JSON constructor, which keeps the extraInfo background and title objects and the immersion
 * flag. Each getter reads those objects on demand, catches any error, prints its stack trace and
 * falls back to null or the base class. The background's gray value drives the title, arrow, error
 * message and progress colors together.
 */
package com.aliyun.sdk.lighter.enhance.preloadUI.loading.creater;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.sdk.lighter.context.BHAEnvironment;
import com.aliyun.sdk.lighter.enhance.preloadUI.loading.GradientEntry;
import com.aliyun.sdk.lighter.enhance.preloadUI.loading.ImageInfo;

import java.util.Arrays;
import java.util.Map;

public class WorkBoneTransitionCreater extends BoneTransitionCreater {

    public JSONObject backgroundJson;
    public JSONObject titleJson;

    public boolean immersed;

    public WorkBoneTransitionCreater(Bundle extras) {
        this(parseDsl(extras));
    }

    /**
     * Returns null for a missing Bundle, a missing dsl entry or one that is not a Map. A Map is
     * serialized to a JSON string and parsed back into a JSONObject.
     */
    public static JSONObject parseDsl(Bundle extras) {
        if (extras == null) {
            return null;
        }
        if (extras.getSerializable("dsl") == null) {
            return null;
        }
        if (extras.getSerializable("dsl") instanceof Map) {
            return JSON.parseObject(JSON.toJSONString(extras.getSerializable("dsl")));
        }
        return null;
    }

    /**
     * Dispatches on the type, ignoring case: color parses a color string, gradient builds a
     * drawable from colors, and image parses url as a Uri. An unknown type or any exception gives
     * null.
     */
    @Override
    public ImageInfo getBackground() {
        try {
            if (backgroundJson != null) {
                final String type = backgroundJson.getString("type");
                if ("color".equalsIgnoreCase(type)) {
                    return new ImageInfo(ImageInfo.Type.Color, Color.parseColor(backgroundJson.getString("color")));
                }
                if ("gradient".equalsIgnoreCase(type)) {
                    return new ImageInfo(ImageInfo.Type.Drawable, createGradientDrawable(backgroundJson.getJSONArray("colors")));
                }
                if ("image".equalsIgnoreCase(type)) {
                    return new ImageInfo(ImageInfo.Type.Image, Uri.parse(backgroundJson.getString("url")));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A gray of 65 or more yields black and a lower value yields white; for example, 80 gives
     * BLACK, and a missing gray reads as 0 and gives WHITE. Without background JSON, the base
     * class throws.
     */
    @Override
    public int getTitleColor() {
        try {
            if (backgroundJson != null) {
                int gray = backgroundJson.getIntValue("gray");
                if (gray >= 65) {
                    return Color.BLACK;
                }
                return Color.WHITE;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.getTitleColor();
    }

    /**
     * Returns the value of the first entry whose language matches the current environment
     * language, ignoring case. No match, no values array or an error gives null.
     */
    @Override
    public String getTitle() {
        try {
            if (titleJson != null) {
                JSONArray values = titleJson.getJSONArray("values");
                if (values != null) {
                    int length = values.size();
                    for (int i = 0; i < length; i++) {
                        JSONObject value = values.getJSONObject(i);
                        String language = value.getString("language");
                        if (BHAEnvironment.getLanguage().equalsIgnoreCase(language)) {
                            return value.getString("value");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean isImmersed() {
        return this.immersed;
    }

    /**
     * Reuses the title color rule, so the arrow and error message follow the same gray threshold.
     */
    @Override
    public int getBackArrowColor() {
        return getTitleColor();
    }

    /**
     * Uses the same gray threshold as getTitleColor. Below 65 it gives a fully transparent first
     * stop and white; otherwise a transparent stop and dark gray. Without background JSON it
     * returns the base class's null.
     */
    @Override
    public int[] getProgressColors() {
        try {
            if (backgroundJson != null) {
                int gray = backgroundJson.getIntValue("gray");
                if (gray < 65) {
                    return new int[]{Color.parseColor("#00FFFFFF"), Color.parseColor("#FFFFFF")};
                }
                return new int[]{Color.parseColor("#00FFFFFF"), Color.parseColor("#333333")};
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.getProgressColors();
    }

    @Override
    public int getErrorMessageColor() {
        return getTitleColor();
    }

    /**
     * A null dsl means immersive mode with no background or title. A dsl without extraInfo throws
     * inside the try, which leaves both JSON fields null and immersed false.
     */
    public WorkBoneTransitionCreater(JSONObject dsl) {
        try {
            if (dsl == null) {
                immersed = true;
                return;
            }
            JSONObject extraInfo = dsl.getJSONObject("extraInfo");
            backgroundJson = extraInfo.getJSONObject("background");
            titleJson = extraInfo.getJSONObject("title");
            immersed = extraInfo.getBooleanValue("isImmersed");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a color and a percentage for each entry, sorts the entries by GradientEntry's own
     * ordering, then keeps only their colors in that order, so percentages affect only the sort.
     * An unparsable color throws, and getBackground catches it.
     */
    public final GradientDrawable createGradientDrawable(JSONArray array) {
        final int length = array.size();
        final int[] colors = new int[length];

        final GradientEntry[] entries = new GradientEntry[length];
        for (int i = 0; i < length; i++) {
            JSONObject item = array.getJSONObject(i);
            GradientEntry entry = new GradientEntry();
            entry.color = Color.parseColor(item.getString("color"));
            entry.percentage = item.getDouble("percentage");
            entries[i] = entry;
        }

        Arrays.sort(entries);

        for (int i = 0; i < array.size(); i++) {
            colors[i] = entries[i].color;
        }

        return new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
    }
}
