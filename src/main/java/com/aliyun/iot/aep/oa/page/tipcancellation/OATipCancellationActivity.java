/*
 * Lets the user pick which region's account to delete before opening the password page. Row one
 * stands for the region code passed in the intent, and row two stands for China. Tapping a row
 * selects it, or clears the choice if it was already selected, and the deregister button is
 * enabled only while a choice exists. Deregister starts OACancellationActivity for a result,
 * passing the chosen code, the account and the area code. A result of 200 closes this page, and
 * the OAEventCancell that page posts signs the user out and returns to the welcome page.
 */
package com.aliyun.iot.aep.oa.page.tipcancellation;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.login.ILogoutCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.aep.sdk.login.oa.ui.R;
import com.aliyun.iot.base.BaseApplication;
import com.aliyun.iot.event.OAEventCancell;
import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.utils.StatusBarUtil;

import de.greenrobot.event.EventBus;

public class OATipCancellationActivity extends BaseActivity implements View.OnClickListener{

    public static final String TAG = "OATipCancellationActivity";
    public ImageView mBackIv;
    public LinearLayout mCountryLl1;
    public LinearLayout mCountryLl2;
    public ImageView mCheckIv1;
    public ImageView mCheckIv2;
    public TextView mCheckTv1;
    public TextView mCHeckTv2;
    public TextView mDeregisterTv;
    /**
     * Region of row one. The 28000 start value is replaced in initEvent by the intent extra, which
     * defaults to 0.
     */
    public int mCountryCode = 28000;
    /**
     * Region currently ticked, or 0 when none is; this is the code the deregister button passes
     * on.
     */
    public int mChooseCountryCode;
    public String mAccount = "";
    public String mAccountCode = "";

    //中国，美国，新加坡，德国 对应的国家码
    static final public int CHINA_CODE = 28000;
    static final public int US_CODE = 28611;
    static final public int SINGAPORE_CODE = 28609;
    static final public int GERMANY_CODE = 28610;
    /**
     * Request code for the password page; a reply of RESULTCODE from that page closes this one.
     */
    static final public int REQUESTCODE = 201;
    static final public int RESULTCODE = 200;

    /**
     * Intent extra keys shared with OACancellationActivity, which reads the same three values.
     */
    public static final String TIP_CANCELLATE_COUNTRYCODE = "TIP_CANCELLATE_COUNTRYCODE";
    public static final String ACCOUNT_CANCELLATE = "ACCOUNT_CANCELLATE";
    public static final String ACCOUNTCODE_CANCELLATE = "ACCOUNTCODE_CANCELLATE";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ali_sdk_openaccount_tip_cancellation);
        StatusBarUtil.setTranslucentStatus(this);
        initEvent();
    }

    private void initEvent() {
        mCountryLl1 = (LinearLayout) findViewById(R.id.ll_country1);
        mCountryLl2 = (LinearLayout) findViewById(R.id.ll_country2);
        mCheckIv1 = (ImageView) findViewById(R.id.iv_check1);
        mCheckIv2 = (ImageView) findViewById(R.id.iv_check2);
        mCheckTv1 = (TextView) findViewById(R.id.tv_check1);
        mCHeckTv2 = (TextView) findViewById(R.id.tv_check2);
        mDeregisterTv = (TextView) findViewById(R.id.tv_deregister);
        mBackIv = (ImageView) findViewById(R.id.imageview_account_back);

        mCountryLl1.setOnClickListener(this);
        mCountryLl2.setOnClickListener(this);
        mDeregisterTv.setOnClickListener(this);
        mBackIv.setOnClickListener(this);
        // BaseActivity unregisters the page in onDestroy
        EventBus.getDefault().register(this, "onAccountCancelled", OAEventCancell.class);

        // The same extras this page was started with; they are passed on unchanged to
        // OACancellationActivity.
        mCountryCode = getIntent().getIntExtra(TIP_CANCELLATE_COUNTRYCODE,0);
        mAccount = getIntent().getStringExtra(ACCOUNT_CANCELLATE);
        mAccountCode = getIntent().getStringExtra(ACCOUNTCODE_CANCELLATE);

        // Only the three overseas codes relabel row one; for any other code the row keeps the
        // layout's text.
        if(US_CODE == mCountryCode){
            mCheckTv1.setText(getResources().getString(R.string.US));
        }else if(SINGAPORE_CODE == mCountryCode){
            mCheckTv1.setText(getResources().getString(R.string.Singapore));
        }else if(GERMANY_CODE == mCountryCode) {
            mCheckTv1.setText(getResources().getString(R.string.Germany));
        }
    }

    /** Posted by the cancellation page once the account is gone: it is signed out, and the app goes back to the welcome page. */
    public void onAccountCancelled(OAEventCancell event) {
        // Both outcomes close down to the welcome page, so a failed sign-out does not leave the
        // user on this page.
        LoginBusiness.logout(new ILogoutCallback() {
            @Override
            public void onLogoutSuccess() {
                BaseApplication.closeActivityToWelCome(OATipCancellationActivity.this);
            }

            @Override
            public void onLogoutFailed(int code, String message) {
                BaseApplication.closeActivityToWelCome(OATipCancellationActivity.this);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a 200 from the password page, set after a successful deletion, finishes this page;
        // backing out of that page leaves this one open.
        if(requestCode == REQUESTCODE){
            if(RESULTCODE == resultCode){
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Row one toggles mCountryCode. For a US account, the first tap stores 28611, ticks and
        // tints row one, unticks row two and enables deregister; a second tap sets 0 and disables
        // it.
        if (v.getId() == R.id.ll_country1) {
            if (mChooseCountryCode == mCountryCode){
                mChooseCountryCode = 0;
                mCheckIv1.setImageResource(R.drawable.unchecked);
                // Image tinting needs API 21, so older devices keep the untinted icons.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    mCheckIv1.setImageTintList(null);
                }

                mDeregisterTv.setEnabled(false);
            }else{
                mChooseCountryCode = mCountryCode;
                mCheckIv1.setImageResource(R.drawable.checked);
                mCheckIv2.setImageResource(R.drawable.unchecked);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    mCheckIv1.setImageTintList(ColorStateList.valueOf(AApplication.getInstance().getResources().getColor(R.color.color_custom_account_login_button_enabled)));
                    mCheckIv2.setImageTintList(null);
                }
                mDeregisterTv.setEnabled(true);
            }
        } else if (v.getId() == R.id.ll_country2) {
            // Row two does the same with CHINA_CODE, so ticking one row clears the other.
            if (mChooseCountryCode == CHINA_CODE){
                mChooseCountryCode = 0;
                mCheckIv2.setImageResource(R.drawable.unchecked);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    mCheckIv2.setImageTintList(null);
                }
                mDeregisterTv.setEnabled(false);
            }else {
                mChooseCountryCode = CHINA_CODE;
                mCheckIv2.setImageResource(R.drawable.checked);
                mCheckIv1.setImageResource(R.drawable.unchecked);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    mCheckIv2.setImageTintList(ColorStateList.valueOf(AApplication.getInstance().getResources().getColor(R.color.color_custom_account_login_button_enabled)));
                    mCheckIv1.setImageTintList(null);
                }
                mDeregisterTv.setEnabled(true);
            }
        } else if (v.getId() == R.id.tv_deregister) {
            // Passes the chosen code rather than row one's code, so picking China makes the
            // password page switch to the China region.
            Intent intent = new Intent(OATipCancellationActivity.this, OACancellationActivity.class);
            intent.putExtra(OATipCancellationActivity.TIP_CANCELLATE_COUNTRYCODE, mChooseCountryCode);
            intent.putExtra(OATipCancellationActivity.ACCOUNT_CANCELLATE, mAccount);
            intent.putExtra(OATipCancellationActivity.ACCOUNTCODE_CANCELLATE, mAccountCode);
            startActivityForResult(intent,REQUESTCODE);

        } else if (v.getId() == R.id.imageview_account_back) {
            finish();
        }
    }
}
