package com.aliyun.iot.utils;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.DrawableCompat;

public class SceneDrawableHelper {
    /**
     * 获取可染色Drawable实例
     *
     * @param origin 原Drawable
     * @return 染色实例
     */
    @NonNull
    public static Drawable getCanTintDrawable(@NonNull Drawable origin) {
        // Drawables from one resource share a ConstantState. newDrawable gives a separate
        // instance, so mutate and tint do not spread to other users of that resource. Without a
        // constant state, origin itself is wrapped and gets tinted.
        Drawable.ConstantState constantState = origin.getConstantState();
        return DrawableCompat.wrap(constantState != null ? constantState.newDrawable() : origin).mutate();
    }

    /**
     * 染色
     *
     * @param origin 原Drawable
     * @param color  染色颜色
     * @return 染色后的Drawable
     */
    public static Drawable tintDrawable(@NonNull Drawable origin, int color) {
        // When origin has a constant state, the tint goes on a copy and origin keeps its look.
        Drawable tintDrawable = getCanTintDrawable(origin);
        DrawableCompat.setTint(tintDrawable, color);
        return tintDrawable;
    }

    /**
     * 染色
     *
     * @param origin 原Drawable
     * @param color  染色颜色
     * @return 染色后的Drawable
     */
    public static Drawable tintListDrawable(@NonNull Drawable origin, int color) {
        return tintListDrawable(origin, ColorStateList.valueOf(color));
    }

    /**
     * 染色
     *
     * @param origin 原Drawable
     * @param colors 染色颜色
     * @return 染色后的Drawable
     */
    public static Drawable tintListDrawable(@NonNull Drawable origin, ColorStateList colors) {
        Drawable tintDrawable = getCanTintDrawable(origin);
        DrawableCompat.setTintList(tintDrawable, colors);
        return tintDrawable;
    }
}
