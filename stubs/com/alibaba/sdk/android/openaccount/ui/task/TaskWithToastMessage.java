/* Stands in for the account SDK (sign-in service) the account pages build on; its service is the cloud stand-in. */
package com.alibaba.sdk.android.openaccount.ui.task;

import android.content.Context;

import com.alibaba.sdk.android.openaccount.model.Result;
import com.alibaba.sdk.android.openaccount.task.TaskWithDialog;
import com.alibaba.sdk.android.openaccount.ui.util.ToastUtils;

import org.json.JSONObject;

/**
 * A call to the account service whose failure shows the service's message as a toast (where
 * toastMessageRequired says so); then doSuccessAfterToast or doFailAfterToast.
 */
public abstract class TaskWithToastMessage<T> extends TaskWithDialog<Void, Void, Result<T>> {

    public TaskWithToastMessage(Context context) {
        super(context);
    }

    public abstract T parseData(JSONObject data);

    public abstract void doSuccessAfterToast(Result<T> result);

    public abstract void doFailAfterToast(Result<T> result);

    public boolean toastMessageRequired(Result<T> result) {
        return true;
    }

    /** The answer ({code, message, data}) with its data read by parseData. */
    public Result<T> parseJsonResult(JSONObject answer) {
        if (answer == null) return null;
        Result<?> read = answer instanceof Result ? (Result<?>) answer : null;
        int code = read != null ? read.code : answer.optInt("code");
        String message = read != null ? read.message : answer.optString("message", null);
        Object data = read != null ? read.data : answer.opt("data");
        T parsed = data instanceof JSONObject ? parseData((JSONObject) data) : null;
        return Result.result(code, message, parsed);
    }

    @Override
    public void onPostExecute(Result<T> result) {
        super.onPostExecute(result);
        if (result == null) {
            ToastUtils.toastSystemError(context);
            return;
        }
        if (result.code == Result.SUCCESS) {
            doSuccessAfterToast(result);
            return;
        }
        if (toastMessageRequired(result)) ToastUtils.toast(context, result.message, result.code);
        doFailAfterToast(result);
    }

    @Override
    public void doWhenException(Throwable t) {
        executorService.postUITask(new Runnable() {
            @Override
            public void run() {
                ToastUtils.toastSystemError(context);
            }
        });
    }
}
