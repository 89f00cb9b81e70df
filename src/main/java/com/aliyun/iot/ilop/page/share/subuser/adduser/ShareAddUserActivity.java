/*
 * Collects a phone number or email address and asks ShareAddUserBusiness to share a list of
 * devices with that account. onCreate reads the device ids from the intent, looks up the views,
 * fills in the country code, then opens the phone or email tab depending on
 * CountryUtils.judgeIsChina. Only the visible input carries the shared TextWatcher, which turns
 * the submit button and clear icon on or off. submit checks the active input and shows an inline
 * hint if the check fails. The outcome returns through onAddSuccess, which sets RESULT_OK and
 * finishes, or through onAddFail, which shows a toast.
 */
package com.aliyun.iot.ilop.page.share.subuser.adduser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.sdk.android.openaccount.ui.OpenAccountUIConfigs;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.ilop.page.share.utils.PhoneNumberVerifyUtils;
import com.aliyun.iot.ilop.share.R;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.link.ui.component.nav.UIBarItem;
import com.aliyun.iot.link.ui.component.nav.UINavigationBar;
import com.aliyun.iot.utils.CountryUtils;
import com.aliyun.iot.utils.KeybordUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShareAddUserActivity extends BaseActivity implements View.OnClickListener, ShareAddUserBusiness.ShareAddUserBusinessCallback {
    /**
     * onActivityResult matches this code before reading the picker's "countryCode" extra.
     */
    public final static int SELECT_COUNTRY_REQUEST_CODE = 4001; //请求选择国家码
    public final static String INTENT_SHARE_IOT_ID = "iotId";
    public final static String INTENT_SHARE_IOT_ID_LIST = "intent_share_iot_id_list";

    /**
     * Every add request sends these device ids. initIntent fills the list once, with the single id
     * first and the list extra after it.
     */
    public List<String> mShareIotIdList = new ArrayList<>();
    public EditText etPhoneAccount;
    public EditText etEmailAccount;
    public View selectCountry;
    public TextView countryCode;
    public TextView tvPhoneAccount;
    public TextView tvEmailAccount;
    public TextView tvAccountErrorHint;
    /**
     * Holds the dialing code without the "+", e.g. "86". It is sent as the code for mobile shares,
     * while countryCode's text holds the "+86" form that isPhone validates against.
     */
    public String mobileLocationCode;
    public ImageView ivInputClear;
    public UINavigationBar navigationBar;
    public UINavigationBar.UIBarButtonItem submitItem;
    public ShareAddUserBusiness business;
    public PhoneNumberVerifyUtils numberVfUtils;
    public TabEnum currentTab = TabEnum.PHONE_ACCOUNT; //当前tab
    /**
     * The global layout listeners set these flags. Both back paths read them to decide whether to
     * close the keyboard before finishing.
     */
    public boolean isPhoneKeyboard = false;
    public boolean isEmailKeyboard = false;

    public enum TabEnum {
        PHONE_ACCOUNT,
        EMAIL_ACCOUNT,

        UN_KNOWN
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_add_user_activity);
        setAppBarColorWhite();
        numberVfUtils = new PhoneNumberVerifyUtils();
        business = new ShareAddUserBusiness();
        business.setCallback(this);
        // initView must run before setCountryCode and changeTab, because both use views it looks
        // up, and changeTab also reads submitItem, which initView creates.
        initIntent();
        initView();
        setCountryCode();
        //默认激活的是方式
        if (CountryUtils.judgeIsChina(this)) {
            changeTab(TabEnum.PHONE_ACCOUNT);
        } else {
            changeTab(TabEnum.EMAIL_ACCOUNT);
        }
    }


    /**
     * 初始化数据
     */
    private void initIntent() {
        Intent intent = getIntent();
        String iotId = intent.getStringExtra(INTENT_SHARE_IOT_ID);
        // Both extras may be present and are concatenated, so an id given in both is sent twice.
        if (iotId != null) {
            mShareIotIdList.add(iotId);
        }
        List<String> intentList = intent.getStringArrayListExtra(INTENT_SHARE_IOT_ID_LIST);
        if (intentList != null && intentList.size() > 0) {
            mShareIotIdList.addAll(intentList);
        }
    }


    /**
     * switchAccountInputType attaches this watcher only to the visible input, so one instance
     * drives the submit button and clear icon for whichever tab is active.
     */
    public TextWatcher textChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String content = s == null ? null : s.toString();
            // Empty text disables submit and makes the clear icon INVISIBLE rather than GONE, so
            // the icon keeps its layout space.
            if (TextUtils.isEmpty(content)) {
                submitItem.setEnable(false);
                ivInputClear.setVisibility(View.INVISIBLE);
            } else {
                submitItem.setEnable(true);
                ivInputClear.setVisibility(View.VISIBLE);
            }
            // Refreshes the bar item by the same title id the button was created with, so the new
            // enabled state is drawn.
            navigationBar.updateItem(R.string.share_main_add_share_user_submit);
        }
    };

    /**
     * 初始化 View
     */
    private void initView() {
        etPhoneAccount = findViewById(R.id.share_add_user_activity_account_phone_number);
        etPhoneAccount.requestFocus();
        etEmailAccount = findViewById(R.id.share_add_user_activity_account_email);
        selectCountry = findViewById(R.id.share_add_user_select_country);
        countryCode = findViewById(R.id.share_add_user_select_country_code);
        tvPhoneAccount = findViewById(R.id.share_add_user_activity_phone_account);
        tvEmailAccount = findViewById(R.id.share_add_user_activity_email_account);
        tvAccountErrorHint = findViewById(R.id.share_add_user_activity_account_error_hint);
        ivInputClear = findViewById(R.id.ilop_share_add_user_iv_input_clear);

        selectCountry.setOnClickListener(this);
        tvEmailAccount.setOnClickListener(this);
        tvPhoneAccount.setOnClickListener(this);
        ivInputClear.setOnClickListener(this);
        // Runs on every layout pass. The keyboard gap is the root height minus the bottom of the
        // visible frame: with a root of 2000 and a frame bottom of 1300 the gap is 700 and the
        // flag becomes true; a gap of 0 makes it false. Both listeners measure the same window, so
        // each flag follows the whole window, not only its own field.
        etPhoneAccount.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final Rect rect = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                final int screenHeight = getWindow().getDecorView().getRootView().getHeight();
                final int keypadHeight = screenHeight - rect.bottom;
                ALog.d("Keyboard Size", "Size: " + keypadHeight);
                isPhoneKeyboard = (keypadHeight != 0);
            }
        });
        etEmailAccount.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final Rect rect = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                final int screenHeight = getWindow().getDecorView().getRootView().getHeight();

                final int keypadHeight = screenHeight - rect.bottom;

                isEmailKeyboard = (keypadHeight != 0);
            }
        });
        navigationBar = findViewById(R.id.navigation_bar);
        navigationBar.setDivider(0);
        //顶部导航栏
        {
            int submitTitleId = R.string.share_main_add_share_user_submit;
            // The button starts disabled (false) and is enabled only when the watcher or changeTab
            // finds text.
            submitItem = new UINavigationBar.UIBarButtonItem(submitTitleId, getString(submitTitleId), false, new UIBarItem.Action() {
                @Override
                public void invoke(View view) {
                    // Only the active tab's input is submitted; text left in the hidden field is
                    // ignored.
                    String account = currentTab == TabEnum.PHONE_ACCOUNT ? etPhoneAccount.getText().toString() : etEmailAccount.getText().toString();
                    submit(account);
                }
            });
            navigationBar.addItem(submitItem);
        }
        navigationBar.setNavigationBackAction(new UIBarItem.Action() {
            @Override
            public void invoke(View view) {
                // Closes the keyboard first when either listener last saw a nonzero gap.
                if (isPhoneKeyboard || isEmailKeyboard) {
                    KeybordUtil.closeKeybord(ShareAddUserActivity.this);
                }
                finish();
            }
        });
    }

    /**
     * @param account 邮箱
     * @return 是否合法邮箱
     */
    private boolean isEmail(String account) {
        boolean flag = false;
        try {
            String check = "^[_a-zA-Z0-9-]+(\\.[_a-zA-Z0-9-]+)*@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*(\\.[a-zA-Z]{2,})$";
            Pattern regex = Pattern.compile(check);
            Matcher matcher = regex.matcher(account);
            flag = matcher.matches();
            // As a side effect, validation shows or hides the error hint, so callers need not
            // update it.
            if (flag) {
                setTvAccountErrorHint(View.GONE, null);
            } else {
                setTvAccountErrorHint(View.VISIBLE, getString(R.string.share_add_share_user_email_rule_error_hint));
            }
        } catch (Exception e) {
            // Any exception while matching counts as invalid and shows the same hint.
            flag = false;
            setTvAccountErrorHint(View.VISIBLE, getString(R.string.share_add_share_user_email_rule_error_hint));
        }
        return flag;
    }

    private void submit(String account) {
        // Only the active tab's check runs. When it fails, isPhone or isEmail has already shown
        // the hint and no request is sent. Email requests pass "" as the code.
        if (currentTab == TabEnum.PHONE_ACCOUNT && isPhone(account)) {
            business.addSubUser(mShareIotIdList, account, mobileLocationCode, ShareAddUserBusiness.Type.MOBILE);
        } else if (currentTab == TabEnum.EMAIL_ACCOUNT && isEmail(account)) {
            business.addSubUser(mShareIotIdList, account, "", ShareAddUserBusiness.Type.EMAIL);
        }
    }

    /**
     * A null or empty message changes only the visibility and keeps the previous hint text.
     */
    private void setTvAccountErrorHint(int visibility, String message) {
        tvAccountErrorHint.setVisibility(visibility);
        if (!TextUtils.isEmpty(message)) {
            tvAccountErrorHint.setText(message);
        }
    }

    /**
     * 修改 Tab
     */
    private void changeTab(TabEnum tabEnum) {
        // Set before the switch so the submit action and the clear icon read the new tab.
        currentTab = tabEnum;
        this.setTvAccountErrorHint(View.GONE, null); //隐藏错误提示
        boolean hasContent = false;
        switch (tabEnum) {
            case PHONE_ACCOUNT:
                tvPhoneAccount.setTypeface(null, Typeface.BOLD);
                tvEmailAccount.setTypeface(null, Typeface.NORMAL);
                tvPhoneAccount.setTextColor(ContextCompat.getColor(this, R.color.color_custom_action));
                tvEmailAccount.setTextColor(ContextCompat.getColor(this, R.color.textSecondary));
                switchAccountInputType(true);
                etPhoneAccount.requestFocus();
                hasContent = !TextUtils.isEmpty(etPhoneAccount.getText());
                break;
            case EMAIL_ACCOUNT:
                tvPhoneAccount.setTypeface(null, Typeface.NORMAL);
                tvEmailAccount.setTypeface(null, Typeface.BOLD);
                tvPhoneAccount.setTextColor(ContextCompat.getColor(this, R.color.textSecondary));
                tvEmailAccount.setTextColor(ContextCompat.getColor(this, R.color.color_custom_action));
                switchAccountInputType(false);
                etEmailAccount.requestFocus();
                hasContent = !TextUtils.isEmpty(etEmailAccount.getText());
                break;
            default:
                break;
        }
        // For UN_KNOWN hasContent stays false, which disables submit.
        boolean isEnable = hasContent;
        // The bar is refreshed only when the enabled state actually changes.
        if (submitItem.isEnable() != isEnable) {
            submitItem.setEnable(isEnable);
            navigationBar.updateItem(R.string.share_main_add_share_user_submit);
        }
    }


    /**
     * Moves the watcher to the visible field so hidden text cannot toggle submit. The clear icon
     * is recalculated here because the watcher does not fire on a tab switch.
     */
    private void switchAccountInputType(boolean isPhone) {
        if (isPhone) {
            selectCountry.setVisibility(View.VISIBLE);
            etPhoneAccount.setVisibility(View.VISIBLE);
            etEmailAccount.setVisibility(View.GONE);
            etPhoneAccount.addTextChangedListener(textChangedListener);
            etEmailAccount.removeTextChangedListener(textChangedListener);
            ivInputClear.setVisibility(TextUtils.isEmpty(etPhoneAccount.getText().toString()) ? View.INVISIBLE : View.VISIBLE);
        } else {
            selectCountry.setVisibility(View.GONE);
            etPhoneAccount.setVisibility(View.GONE);
            etEmailAccount.setVisibility(View.VISIBLE);
            etPhoneAccount.removeTextChangedListener(textChangedListener);
            etEmailAccount.addTextChangedListener(textChangedListener);
            ivInputClear.setVisibility(TextUtils.isEmpty(etEmailAccount.getText().toString()) ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public boolean isPhone(String phone) {
        // Validation uses the displayed code text, trimmed, e.g. "+86", not mobileLocationCode.
        boolean isPhone = numberVfUtils.isPhone(phone, countryCode.getText().toString().trim());
        if (isPhone) {
            setTvAccountErrorHint(View.GONE, null);
        } else {
            setTvAccountErrorHint(View.VISIBLE, getString(R.string.share_add_share_user_phone_rule_error_hint));
        }
        return isPhone;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the previous country code in place.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_COUNTRY_REQUEST_CODE) {
                // The label shows the code with a "+" prefix, while mobileLocationCode keeps the
                // bare value for the request.
                mobileLocationCode = data.getStringExtra("countryCode");
                countryCode.setText("+" + mobileLocationCode);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The checks are separate ifs, but the ids differ, so at most one branch runs per click.
        if (v.getId() == R.id.share_add_user_activity_phone_account) {
            changeTab(TabEnum.PHONE_ACCOUNT);
        }
        if (v.getId() == R.id.share_add_user_activity_email_account) {
            changeTab(TabEnum.EMAIL_ACCOUNT);
        }
        if (v.getId() == R.id.share_add_user_select_country) {
            //打开国家选择列表
            Intent intent = new Intent();
            intent.setClass(this, OpenAccountUIConfigs.MobileResetPasswordLoginFlow.mobileCountrySelectorActvityClazz);
            intent.putExtra("entrance", "app");
            startActivityForResult(intent, SELECT_COUNTRY_REQUEST_CODE);
        }
        if (v.getId() == R.id.ilop_share_add_user_iv_input_clear) {
            if (currentTab == TabEnum.PHONE_ACCOUNT) {
                // Clearing the text fires the watcher, which disables submit and hides the clear
                // icon.
                etPhoneAccount.setText(null);
            } else {
                etEmailAccount.setText(null);
            }
        }
    }

    @Override
    public void onAddSuccess() {
        LinkToast.makeText(this, R.string.share_main_add_share_user_success).setGravity(Gravity.CENTER).show();
        // RESULT_OK tells the caller that an account was added.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onAddFail(String msg) {
        // A null message falls back to the generic network error string.
        if (msg != null) {
            LinkToast.makeText(this, msg).setGravity(Gravity.CENTER).show();
        } else {
            LinkToast.makeText(this, R.string.component_network_error).setGravity(Gravity.CENTER).show();
        }
    }


    @SuppressLint("SetTextI18n")
    public void setCountryCode() {
        String countryCodeStr = CountryUtils.getSelectedCountryCode();
        // With no selected country, "+86" and "86" are used.
        if (TextUtils.isEmpty(countryCodeStr)) {
            countryCode.setText("+86");
            mobileLocationCode = "86";
        } else {
            countryCode.setText("+" + countryCodeStr);
            mobileLocationCode = countryCodeStr;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both branches finish. The keyboard is closed first when either flag is set, and
        // super.onKeyDown still runs afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isPhoneKeyboard && !isEmailKeyboard) {
                finish();
            } else {
                KeybordUtil.closeKeybord(this);
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
