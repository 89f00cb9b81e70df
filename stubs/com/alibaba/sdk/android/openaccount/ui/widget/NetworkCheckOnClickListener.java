/* Stands in for the account SDK (sign-in service) the account pages build on; its service is the cloud stand-in. */
package com.alibaba.sdk.android.openaccount.ui.widget;

import android.view.View;

public abstract class NetworkCheckOnClickListener implements View.OnClickListener {
 public abstract void afterCheck(View v);
 public void onClick(View v){afterCheck(v);}
}
