package com.alibaba.ailabs.iot.mesh;

/**
 * Binding a scene to several mesh nodes: each node (known by its identify) answers once, with
 * success and its result, or with an error.
 */
public class SceneTransaction {

    public interface SceneTransactionCallback<T> {
        void onSuccess(String identify, T result);

        void onFailure(String identify, int code, String errorMessage);
    }
}
