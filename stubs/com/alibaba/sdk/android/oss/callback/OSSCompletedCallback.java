/* Stands in for the file-storage SDK: puts objects into the cloud stand-in (PUT <endpoint>/oss/<bucket>/<object>). */
package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;

public interface OSSCompletedCallback<Request, Result> {
    void onSuccess(Request request, Result result);

    void onFailure(Request request, ClientException clientException, ServiceException serviceException);
}
