package com.aliyun.iot.feedback;

/**
 * What a feedback page shows while FeedbackService uploads the logs: the progress, the end, or
 * the error.
 */
public interface FeedbackContract {
    interface View {
        void onUploading(int percent);

        void onUploaded();

        void onError(String message);
    }
}
