/* Stands in for the account SDK (sign-in service) the account pages build on; its service is the cloud stand-in. */
package com.alibaba.sdk.android.openaccount.ui.widget;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.alibaba.sdk.android.openaccount.ui.util.ToastUtils;

/** A click that goes on (afterCheck) only when the phone has a network; else it shows the network error. */
public abstract class NetworkCheckOnClickListener implements View.OnClickListener {

    public abstract void afterCheck(View v);

    @Override
    public void onClick(View v) {
        ConnectivityManager manager = (ConnectivityManager) v.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            ToastUtils.toastSystemError(v.getContext());
            return;
        }
        afterCheck(v);
    }
}
