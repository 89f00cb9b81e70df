/*
 * Read-only full-screen viewer for a single photo, given as a string in the "picinfo" extra. If
 * the base argument check fails, a non-empty extra becomes a one-item list. The string itself is
 * the URL loaded by Glide. The title is a timestamp: for MediaStore image URIs it comes from the
 * image's numeric title, and for file paths from the file's last-modified time.
 */
package com.aliyun.iotx.linkvisual.page.ipc.activity.album.shrinkView;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.aliyun.iotx.linkvisual.page.ipc.RotatePhotoView;
import com.aliyun.iotx.linkvisual.page.ipc.PhotoViewerActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * simple rotate and shrink full screen activity
 * no edit
 */
public class SimpleRotatePhotoActivity extends PhotoViewerActivity {

    public static void start(Context context, String photo){
        if (context != null) {
            // The photo string, which is a file path or content URI, goes in the "picinfo" extra
            // that checkArguments reads.
            context.startActivity(new Intent(context, SimpleRotatePhotoActivity.class).putExtra("picinfo", photo));
        }
    }

    @Override
    public String getTitle(Object object) {
        return formatTime(((String) object));
    }

    @Override
    public String getPhotoUrl(Object object) {
        return getUrlText(((String) object));
    }

    @Override
    public boolean checkArguments(Bundle arguments) {
        // The single-photo extra is used only when the superclass does not accept the arguments.
        boolean isOk = super.checkArguments(arguments);
        if (!isOk) {
            String info = arguments.getString("picinfo");
            if (!TextUtils.isEmpty(info)) {
                items = new ArrayList<>(1);
                items.add(info);
                return true;
            }
        }
        return isOk;
    }

    @Override
    public void loadPhoto(RotatePhotoView photoView, String url) {
        glide.load(url).apply(requestOptions).into(photoView);
    }

    public String getUrlText(String item) {
        return item;
    }

    public String formatTime(String path) {
        // Content URIs under the external images collection are resolved by row id to read the
        // image's title column.
        if (path.startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())) {
            long id = ContentUris.parseId(Uri.parse(path));
            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]
                    {"title"}, "_id = ?", new String[]{String.valueOf(id)}, null);
            try {
                if (cursor.moveToFirst()) {
                    String title = cursor.getString(cursor.getColumnIndex("title"));
                    // Strips the extension, so a title "12345.jpg" becomes "12345", which is then
                    // formatted as epoch milliseconds.
                    if (!TextUtils.isEmpty(title) && title.contains(".")) {
                        title = title.substring(0, title.lastIndexOf("."));
                    }
                    if (!TextUtils.isEmpty(title) && TextUtils.isDigitsOnly(title)) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        return sdf.format(Long.parseLong(title));
                    }
                }
            } finally {
                cursor.close();
            }
            // An empty title is returned when no row matches or the title is not all digits.
            return "";
        }
        // For a file path the title is the last-modified time; a missing file gives 0, which
        // formats as the start of the epoch.
        long time = new File(path).lastModified();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return sdf.format(time);
    }
}
