/* Stands in for the file-storage SDK: puts objects into the cloud stand-in (PUT <endpoint>/oss/<bucket>/<object>). */
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** Puts objects: PUT <endpoint>/oss/<bucket>/<object> with the credential's token, tried again on failure. */
public class OSSClient {

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private final String endpoint;
    private final OSSStsTokenCredentialProvider credential;
    private final ClientConfiguration conf;

    public OSSClient(Context context, String endpoint, OSSStsTokenCredentialProvider credential, ClientConfiguration conf) {
        this.endpoint = endpoint;
        this.credential = credential;
        this.conf = conf == null ? new ClientConfiguration() : conf;
    }

    public OSSAsyncTask<PutObjectResult> asyncPutObject(final PutObjectRequest request,
                                                       final OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        final OSSAsyncTask<PutObjectResult>[] task = new OSSAsyncTask[1];
        Future<?> future = executor.submit(new Runnable() {
            @Override
            public void run() {
                Exception last = null;
                for (int attempt = 0; attempt <= conf.maxErrorRetry; attempt++) {
                    if (attempt > 0 && request.getRetryCallback() != null) request.getRetryCallback().onRetryCallback();
                    try {
                        PutObjectResult result = put(request);
                        if (callback != null && !(task[0] != null && task[0].isCanceled())) callback.onSuccess(request, result);
                        return;
                    } catch (ServiceException refused) {
                        if (callback != null) callback.onFailure(request, null, refused);
                        return;
                    } catch (IOException e) {
                        last = e;
                    }
                }
                if (callback != null) callback.onFailure(request, new ClientException(String.valueOf(last), last), null);
            }
        });
        task[0] = new OSSAsyncTask<PutObjectResult>(future);
        return task[0];
    }

    private PutObjectResult put(PutObjectRequest request) throws IOException, ServiceException {
        // The bucket goes into the path under the endpoint, unlike the OSS SDK, which by default
        // puts the bucket into the host name.
        URL url = new URL(endpoint + "/oss/" + URLEncoder.encode(request.bucketName, "UTF-8") + "/"
                + URLEncoder.encode(request.objectKey, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        connection.setConnectTimeout(conf.connectionTimeout);
        connection.setReadTimeout(conf.socketTimeout);
        // Only the security token is sent. The access key id and secret go unused, unlike the OSS
        // SDK, which signs each request with them.
        connection.setRequestProperty("x-oss-security-token", credential.getSecurityToken());
        byte[] data = request.uploadData == null ? new byte[0] : request.uploadData;
        connection.setFixedLengthStreamingMode(data.length);
        try (OutputStream out = connection.getOutputStream()) {
            for (int done = 0; done < data.length; done += 8192) {
                out.write(data, done, Math.min(8192, data.length - done));
                if (request.getProgressCallback() != null) {
                    request.getProgressCallback().onProgress(request, Math.min(done + 8192, data.length), data.length);
                }
            }
        }
        int status = connection.getResponseCode();
        if (status != 200) throw new ServiceException(status, "the storage refused the object: " + status);
        try (InputStream in = connection.getInputStream()) {
            in.skip(Long.MAX_VALUE);
        }
        PutObjectResult result = new PutObjectResult();
        result.statusCode = status;
        result.eTag = connection.getHeaderField("ETag");
        return result;
    }
}
