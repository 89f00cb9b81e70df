/*
 * Wraps the platform and AndroidX shortcut APIs to create, find, disable and update pinned
 * launcher shortcuts. Lookups go through getShortcut, which scans the pinned list for a
 * case-insensitive id match and returns null below API 25; exists and updateShortcut build on it.
 * New shortcuts launch ShortcutActivity with the caller's bundle as extras and are requested
 * through ShortcutManagerCompat only when the launcher supports pinning.
 */
package com.aliyun.iot.sdk.shortcut;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import java.util.Arrays;
import java.util.List;

public final class ShortcutHelper {
    public static final String SHORT_CUT_BROADCAST = "com.aliyun.iot.sdk.shortcut.PINNED_BROADCAST";
    public static ShortcutHelper instance;
    public static ShortcutHelper getInstance(){
        if(instance == null){
            synchronized (ShortcutHelper.class){
                if(instance == null)
                    instance = new ShortcutHelper();
            }
        }
        return instance;
    }

    /**
     * 获取快捷方式是否存在
     */
    public boolean exists(Context context, String id){
        return getShortcut(context, id)!= null;
    }

    /**
     * 获取快捷方式信息
     */
    public ShortcutInfo getShortcut(Context context, String id){
        // N_MR1 is API 25, the first level with ShortcutManager, so older devices report no
        // shortcut.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1)
            return null;
        ShortcutManager sm = context.getSystemService(ShortcutManager.class);
        List<ShortcutInfo> currentShortcutList = sm.getPinnedShortcuts();
        for (ShortcutInfo shortcutInfo : currentShortcutList) {
            // The first match wins, and ids that differ only in case count as the same shortcut.
            if (shortcutInfo.getId().equalsIgnoreCase(id)) {
                return shortcutInfo;
            }
        }
        return null;
    }

    /**
     * 设置快捷方式无效
     */
    public void disableShortcut(Context context, String id){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1)
            return;
        ShortcutManager sm = context.getSystemService(ShortcutManager.class);
        List<ShortcutInfo> currentShortcutList = sm.getPinnedShortcuts();
        // Every pinned entry whose id matches ignoring case is disabled, each by its own exact id,
        // with a fixed disabled message.
        for (ShortcutInfo shortcutInfo : currentShortcutList) {
            if (shortcutInfo.getId().equalsIgnoreCase(id)) {
                sm.disableShortcuts(Arrays.asList(shortcutInfo.getId()), "快捷方式禁用");
            }
        }
    }


    /**
     * 添加快捷方式
     */
    public void addShortcutCompat(Context context, Bundle bundle, String id, int resID, String label){
        // The resource is decoded to a bitmap here; if decoding yields null, the shortcut is
        // requested without an icon.
        addShortcutCompat(context, bundle, id, BitmapFactory.decodeResource(context.getResources(),resID), label);
    }

    /**
     * 添加快捷方式
     */
    public void addShortcutCompat(Context context, Bundle bundle, String id, Bitmap bitmap, String label){
        Intent intent = new Intent();
        intent.setClass(context, ShortcutActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        // Extras from bundle are delivered with the launch intent of the shortcut.
        if(bundle != null)
            intent.putExtras(bundle);

        // 判断是否支持添加
        if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            ShortcutInfoCompat.Builder builder = new ShortcutInfoCompat.Builder(context, id)
                    .setShortLabel(label)
                    .setIntent(intent);

            if(bitmap!=null)
                builder.setIcon(IconCompat.createWithBitmap(bitmap));
            if(label!=null)
                builder.setShortLabel(label);

            // No callback intent is passed, so the caller gets no result for the pin request. When
            // pinning is unsupported, the method does nothing.
            ShortcutManagerCompat.requestPinShortcut(context, builder.build(), null);
        }
    }

    /**
     * 更新快捷方式
     */
    public void updateShortcut(Context context, Bundle bundle, String id, int resID, String label){
        updateShortcut(context, bundle, id, BitmapFactory.decodeResource(context.getResources(),resID), label);
    }

    /**
     * 更新快捷方式
     */
    public void updateShortcut(Context context, Bundle bundle, String id, Bitmap bitmap, String label){
        // Requires an existing pinned shortcut with this id, because the result of getShortcut is
        // used without a null check. Extras are merged into the shortcut's current intent,
        // overwriting equal keys, and the icon and label change only when given.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutInfo current = getShortcut(context, id);
            Intent intent = current.getIntent();
            if(bundle != null) {
                intent.putExtras(bundle);
            }
            ShortcutInfo.Builder builder = new ShortcutInfo.Builder(context, current.getId())
                    .setIntent(intent);

            if(bitmap!=null)
                builder.setIcon(Icon.createWithBitmap(bitmap));
            if(label!=null)
                builder.setShortLabel(label);

            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            shortcutManager.updateShortcuts(Arrays.asList(builder.build()));
        }
    }

    /**
     * 查看是否支持创建快捷方式
     */
    public boolean isRequestPinShortcutSupported(Context context){
        return ShortcutManagerCompat.isRequestPinShortcutSupported(context);
    }
}
