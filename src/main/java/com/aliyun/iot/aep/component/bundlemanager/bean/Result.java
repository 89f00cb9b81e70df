package com.aliyun.iot.aep.component.bundlemanager.bean;

/**
 * The outcome of a plugin bundle step: code 200 with its result, or a failure code and message.
 */
public class Result<T> {
    public int code;
    public String message;
    public T result;

    public static <T> Result<T> success() {
        return success(null);
    }

    public static <T> Result<T> success(T result) {
        Result<T> r = new Result<>();
        r.code = 200;
        r.message = "success";
        r.result = result;
        return r;
    }

    public static <T> Result<T> failure(int code, String message) {
        Result<T> r = new Result<>();
        r.code = code;
        r.message = message;
        return r;
    }

    public static <T> Result<T> failure(int code, Throwable throwable) {
        return failure(code, throwable == null ? null : String.valueOf(throwable.getMessage()));
    }

    @Override
    public String toString() {
        return "Result{code=" + code + ", message=" + message + ", result=" + result + "}";
    }
}
