/*
 * Fetches a text asset with an HTTP GET through a DegradableNetwork and returns the body decoded
 * as UTF-8, or null on any failure. setContext must be called first to create the network; until
 * then getAsset logs and returns null. Each call builds a request carrying the supplied headers,
 * reads the stream in 2048-byte chunks, and in finally both closes the stream and cancels the
 * connection.
 */
package com.aliyun.iot.aep.sdk.lighter4ilop.handler;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import anetwork.channel.Network;
import anetwork.channel.Request;
import anetwork.channel.aidl.Connection;
import anetwork.channel.aidl.ParcelableInputStream;
import anetwork.channel.degrade.DegradableNetwork;
import anetwork.channel.entity.BasicHeader;
import anetwork.channel.entity.RequestImpl;

import com.aliyun.sdk.lighter.protocol.IBHAAssetsHandler;
import com.aliyun.sdk.lighter.utils.BHALogUtils;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Handle BHA's Assets loading
 */
public class BHAAssetsHandler implements IBHAAssetsHandler {
    public static final String TAG = "BHAAssetsHandler";

    /**
     * Null until setContext runs, and replaced on every setContext call.
     */
    public Network mNetwork = null;

    @Override
    public String getAsset(String url, Map<String, String> headers) {
        // A null or empty URL returns null without logging.
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        if (mNetwork == null) {
            BHALogUtils.loge(TAG, "mNetwork not inited.");
            return null;
        }

        Request request = new RequestImpl(url);

        // Each header entry becomes a BasicHeader; a null or empty map adds none.
        if(null != headers && headers.size() > 0) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();

                BasicHeader h = new BasicHeader(key, value);

                request.setHeader(h);
            }
        }

        request.setMethod("GET");

        Connection mConnection = mNetwork.getConnection(request, null);
        ParcelableInputStream input = null;

        try {
            // Only status 200 counts as success, so any other code, other 2xx codes included,
            // returns null.
            if (mConnection.getStatusCode() != 200) {
                BHALogUtils.logw(TAG, "Request " + url + " not successfully loaded");
                return null;
            }

            input = mConnection.getInputStream();
            if (input != null) {
                // input.length() only sets the buffer's initial capacity; the stream is still read
                // until read returns -1.
                ByteArrayOutputStream baos = new ByteArrayOutputStream(
                        input.length());
                byte[] buffer = new byte[2048];
                for (; ; ) {
                    int rc = input.read(buffer);
                    if (rc == -1) {
                        break;
                    }
                    baos.write(buffer, 0, rc);
                }
                return new String(baos.toString("UTF-8"));
            } else {
                return null;
            }
        } catch (RemoteException e) {
            BHALogUtils.loge(TAG, "Fail with RemoteException " + e);
            return null;
        } catch (UnsupportedEncodingException e) {
            BHALogUtils.loge(TAG, "Fail with decoding URL " + url);
            return null;
        } catch (Throwable e) {
            BHALogUtils.loge(TAG, "Fail unknown error:  " + e);
            return null;
        } finally {
            // Close and cancel each sit in their own try, so a failure in one does not skip the
            // other.
            try {
                if (input != null) {
                    input.close();
                }
            } catch (Throwable e) {
                BHALogUtils.logw(TAG, "Fail closing input " + e);
            }
            try {
                mConnection.cancel();
            } catch (Throwable e) {
                BHALogUtils.logw(TAG, "Fail releasing connection " + e);
            }
        }
    }

    @Override
    public void setContext(Context context) {
        // Creates the network that getAsset depends on; without this call getAsset returns null.
        mNetwork = new DegradableNetwork(context);
    }
}
