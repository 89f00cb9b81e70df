/*
 * Carries one progress or end event for an upload. Its three constructors fix which kind a report
 * is. An in-progress report has isFinished false and progress counts, a completion report carries
 * a result, and an error report carries a code and message. The static onWip, onComplete and
 * onError factories each pick one of them.
 */
package com.aliyun.alink.linksdk.logextra.bean;

import androidx.annotation.NonNull;

/**
 * 传递上传进度
 */
public class UploadReport<T> {
    final public boolean isFinished;

    //正在传输的进度
    public long total = 0;
    /**
     * total and currentProgress are set only by the in-progress constructor and stay 0 on finished
     * reports.
     */
    public long currentProgress = 0;
    /**
     * progressTag is null on every finished report.
     */
    final public String progressTag;

    //结束时的结果
    public final int code;
    public String message;
    public T result;

    @NonNull
    @Override
    public String toString() {
        return "UploadReport{" +
                "total=" + total +
                ", currentProgress=" + currentProgress +
                ", progressTag='" + progressTag + '\'' +
                ", code=" + code +
                ", message='" + message + '\'' +
                ", result=" + result +
                ", isFinished=" + isFinished +
                '}';
    }

    public UploadReport(long total, long current, String tag) {
        this.total = total;
        this.currentProgress = current;
        this.isFinished = false;
        this.code = 200;
        this.progressTag = tag;
    }

    public UploadReport(T aResult) {
        this.result = aResult;
        this.isFinished = true;
        this.code = 200;
        this.progressTag = null;
    }


    public UploadReport(int code, String message) {
        this.message = message;
        // Code 200 is reserved for success, so an error passed with 200 is stored as -1;
        // onError(200, "x") gives code -1, and a finished report with code 200 can only be a
        // completion.
        if(code == 200) {
            code = -1;
        }
        this.code = code;
        this.isFinished = true;
        this.progressTag = null;
    }

    //正在传输时
    public static <B> UploadReport<B> onWip(long total, long current, String tag) {
        return new UploadReport(total, current, tag);
    }

    //传输完成
    public static <A> UploadReport<A> onComplete(A aResult) {
        return new UploadReport<A>(aResult);
    }

    //传输错误
    public static <C> UploadReport<C> onError(int code, String msg) {
        return new UploadReport<C>(code, msg);
    }


}
