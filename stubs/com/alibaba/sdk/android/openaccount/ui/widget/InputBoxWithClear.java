/* Stands in for the account SDK (sign-in service) the account pages build on; its service is the cloud stand-in. */
package com.alibaba.sdk.android.openaccount.ui.widget;

import android.widget.LinearLayout;

public class InputBoxWithClear extends LinearLayout {
 public InputBoxWithClear(android.content.Context c){super(c);}
}
