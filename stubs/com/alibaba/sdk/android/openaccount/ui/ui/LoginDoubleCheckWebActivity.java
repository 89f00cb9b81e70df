/* Stands in for the account SDK (sign-in service) the account pages build on; its service is the cloud stand-in. */
package com.alibaba.sdk.android.openaccount.ui.ui;

import androidx.appcompat.app.AppCompatActivity;

public class LoginDoubleCheckWebActivity extends AppCompatActivity {
}
