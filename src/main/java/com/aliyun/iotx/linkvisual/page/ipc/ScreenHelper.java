/*
 * Static helpers for screen sizes and modes: dp to pixel conversion, the display's current pixel
 * width and height (which swap with orientation), the orientation test, hiding or showing the
 * system bars, and handing a finished video file to the media scanner.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaScannerConnection;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;

import java.io.File;

public class ScreenHelper {

    public static float dpToPx(Context context, float dp) {
        // Uses the display density: 10 dp on a density 3.0 screen gives 30 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static float getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static float getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public static boolean isLandscape(Resources resources) {
        return resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Full screen: the status and navigation bars hide until the user swipes them back. */
    public static void hideSystemUi(Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void showSystemUi(Window window) {
        // setSystemUiVisibility replaces the whole flag set, so keeping only LAYOUT_STABLE clears
        // the hide and full-screen flags that hideSystemUi set.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * Makes a recorded clip known to the phone's gallery. The duration is what the recording timer measured;
     * the gallery reads it from the file itself.
     */
    public static void saveVideoToAlbum(Context context, String filePath, long durationMs) {
        // A missing context, path or file ends the call quietly, with no scan.
        if (context == null || filePath == null || !new File(filePath).exists()) {
            return;
        }
        // The file is scanned as video/mp4 with no completion callback, so the caller is not told
        // when it appears.
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{filePath}, new String[]{"video/mp4"}, null);
    }
}
