/*
 * Static, stateless helpers for the device screens: a blocking image download, a lookup of the
 * current IoT identity, Glide image loading with a default device icon, and showing or hiding a
 * view based on the connection type. getBitmap is the only helper that does network work itself.
 * It runs the download on a new thread but waits for it, so its caller is held until the download
 * ends.
 */
package com.aliyun.iot.ilop.page.deviceadd.deployguide.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.ilop.page.device.add.qrcode.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DeviceCommonUtil {

    /**
     * Returns the decoded bitmap, or null when the download or the decoding fails. Because of the
     * join, a call on the main thread blocks it for the whole download.
     */
    public static Bitmap getBitmap(String bitmapUrl) {
        // A one-element array lets the anonymous Runnable write its result into a local that must
        // stay effectively final.
        Bitmap[] bitmap = {null};
        Thread thread = new Thread(new Runnable() {
            public void run() {
                HttpURLConnection conn = null;
                try {
                    URL pictureUrl = new URL(bitmapUrl);
                    conn = (HttpURLConnection) pictureUrl.openConnection();
                    int length = conn.getContentLength();
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    try {
                        // A known content length sets the buffer size. Any exception here, including
                        // a bad URL, is only printed and leaves the bitmap null.
                        BufferedInputStream bis = length > 0 ? new BufferedInputStream(is, length) : new BufferedInputStream(is);
                        bitmap[0] = BitmapFactory.decodeStream(bis);
                        bis.close();
                    } finally {
                        is.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }

            }
        });
        thread.start();
        try {
            // Waits for the worker, so bitmap[0] is final once join returns normally.
            thread.join();
        } catch (InterruptedException e) {
            // Restores the interrupt flag. The worker may still be running, so the method most
            // likely returns null.
            Thread.currentThread().interrupt();
        }
        return bitmap[0];
    }

    /**
     * Returns null when the credential manager instance is null; otherwise returns whatever
     * getIoTIdentity gives.
     */
    public static String getIdentity() {
        String Identity = null;
        IoTCredentialManageImpl instance = IoTCredentialManageImpl.getInstance(AApplication.getInstance());
        if (instance != null) {
            Identity = instance.getIoTIdentity();
        }
        return Identity;
    }

    /**
     * A null view is ignored. The default device icon is shown while the image loads.
     */
    public static void showDeviceImage(ImageView imageView, String productImage) {
        if (imageView == null) {
            return;
        }
        RequestOptions placeholder = new RequestOptions().placeholder(R.drawable.component_device_icon_default);
        Glide.with(imageView.getContext()).load(productImage).apply(placeholder).into(imageView);
    }

    public static boolean isBle(ImageView iv, String connectType) {
        // Case-insensitive match, so "net_bt" also counts. A null type is not a match, which hides
        // the view and returns false.
        if ("NET_BT".equalsIgnoreCase(connectType)) {
            iv.setVisibility(View.VISIBLE);
            return true;
        } else {
            iv.setVisibility(View.GONE);
            return false;
        }
    }
}
