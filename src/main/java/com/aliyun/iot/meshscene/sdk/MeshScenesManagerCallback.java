package com.aliyun.iot.meshscene.sdk;

/**
 * The answer to a mesh scene request: its data, or the cloud's error code and message (code 0 when the
 * request did not reach the cloud). Called on the thread the answer came on.
 */
public interface MeshScenesManagerCallback<T> {
    void success(T data);

    void failure(int code, String message);
}
