/* Stands in for the account SDK (sign-in service) the account pages build on; its service is the cloud stand-in. */
package com.alibaba.sdk.android.openaccount.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.executor.ExecutorService;

/**
 * A call to the account service: asyncExecute runs off the main thread while a progress dialog shows on the
 * page, then onPostExecute gets the answer on the main thread; a throw goes to doWhenException.
 */
public abstract class TaskWithDialog<Params, Progress, Result> {

    public Context context;
    public ExecutorService executorService;
    private ProgressDialog dialog;

    public TaskWithDialog(Context context) {
        this.context = context;
        ExecutorService shared = OpenAccountSDK.getService(ExecutorService.class);
        executorService = shared != null ? shared : new ExecutorService();
    }

    public abstract Result asyncExecute(Params... params);

    @SafeVarargs
    public final TaskWithDialog<Params, Progress, Result> execute(final Params... params) {
        onPreExecute();
        executorService.postTask(new Runnable() {
            @Override
            public void run() {
                try {
                    final Result result = asyncExecute(params);
                    executorService.postUITask(new Runnable() {
                        @Override
                        public void run() {
                            onPostExecute(result);
                        }
                    });
                } catch (final Throwable t) {
                    executorService.postUITask(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                        }
                    });
                    doWhenException(t);
                }
            }
        });
        return this;
    }

    public void onPreExecute() {
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog = new ProgressDialog(context);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    public void onPostExecute(Result result) {
        dismissProgressDialog();
    }

    public void doWhenException(Throwable t) {
    }

    public void dismissProgressDialog() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        dialog = null;
    }
}
