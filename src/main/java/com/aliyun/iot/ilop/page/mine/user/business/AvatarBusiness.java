/*
 * Keeps one avatar file per url in the folder set by setAvatarPath; getCache only reads the disk,
 * while getAvatar downloads in the background. Both return nothing until a folder and url are
 * given.
 */
package com.aliyun.iot.ilop.page.mine.user.business;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The account's avatar: kept as a file named after its url in the avatar folder, fetched when
 * missing; the handler gets the file as message 65542.
 */
public class AvatarBusiness {

    public static final int MSG_AVATAR = 65542;

    public final Handler mHandler;
    public String avatarPath;
    public static OkHttpClient client;

    public AvatarBusiness(Handler handler) {
        this.mHandler = handler;
    }

    public void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }

    public File fileOf(String url) {
        if (TextUtils.isEmpty(avatarPath) || TextUtils.isEmpty(url)) {
            return null;
        }
        // The name is the hex of the url's hashCode: a hash of 255 gives "avatar_ff", a negative
        // hash eight hex digits.
        return new File(avatarPath, "avatar_" + Integer.toHexString(url.hashCode()));
    }

    /**
     * @return the saved avatar of this url, or null when there is none
     */
    public Uri getCache(String url) {
        File file = fileOf(url);
        if (file == null || !file.isFile()) {
            return null;
        }
        return Uri.fromFile(file);
    }

    public void getAvatar(String url) {
        final File file = fileOf(url);
        if (file == null) {
            return;
        }
        // One client is created lazily and shared by all instances; the class lock stops two
        // threads creating it at once.
        synchronized (AvatarBusiness.class) {
            if (client == null) {
                client = new OkHttpClient();
            }
        }
        Request request;
        try {
            // A malformed url makes the builder throw, and the fetch is then skipped without a
            // message.
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Unsuccessful or bodiless responses are closed and dropped, and the handler hears
                // nothing.
                if (!response.isSuccessful() || response.body() == null) {
                    response.close();
                    return;
                }
                // Writing to a ".part" file and renaming it afterwards means getCache never finds
                // a half-written avatar.
                File temp = new File(file.getPath() + ".part");
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(temp)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
                // The message is posted from OkHttp's thread only after a successful rename; the
                // handler delivers it on its own looper.
                if (temp.renameTo(file)) {
                    Message.obtain(mHandler, MSG_AVATAR, Uri.fromFile(file)).sendToTarget();
                }
            }
        });
    }
}
