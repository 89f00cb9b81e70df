/*
 * Renders the "mine" home tab: the user's name, contact line and avatar, plus a column of entry
 * rows that can show a notification dot and open other pages when tapped. The base class drives
 * setup after onCreateView inflates the layout: initView binds the rows, initData sets titles,
 * initEvent attaches click listeners and hides rows a customized build turns off, and initHandler
 * creates the MineHomePageFragmentHanlder and shows any cached avatar. On every resume or un-hide,
 * onFragmentResume checks login and asks the handler to refresh. The handler then calls back into
 * the show* methods on the main thread, and onDestroy tears it down so late results are dropped.
 */
package com.aliyun.iot.ilop.page.mine.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.aep.sdk.login.data.UserInfo;
import com.aliyun.iot.customize.Customize;
import com.aliyun.iot.ilop.page.mine.R;
import com.aliyun.iot.ilop.page.mine.appwidget.activity.AppWidgetActivity;
import com.aliyun.iot.ilop.page.mine.base.MineBaseFragment;
import com.aliyun.iot.ilop.page.mine.home.interfaces.IMineHomePageFragment;
import com.aliyun.iot.ilop.page.mine.utils.MobileUtil;
import com.aliyun.iot.ilop.page.mine.view.MineNotifyItem;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.utils.PluginUnitUtils;
import com.aliyun.iot.utils.StatusBarUtil;

public class MineHomePageFragment extends MineBaseFragment implements IMineHomePageFragment, View.OnClickListener {

    /**
     * Minimum gap in milliseconds between two accepted taps anywhere on this page.
     */
    public final static long CLICKINTERVAL = 300;


    public TextView      mNickNameTv;
    public ImageView     mUser;
    public MineNotifyItem mMessageCenter;
    public MineNotifyItem mShare;
    public MineNotifyItem               mTp;
    public MineNotifyItem               mSetting;
    public MineNotifyItem               mFeedback;
    public MineNotifyItem               mAbout;
    public MineNotifyItem               mSmallComponent;
    public View                              mSmallComponentDivider;
    /**
     * This field, not the base class's generic mHandler, is the one initHandler assigns and
     * onResume/onDestroy read.
     */
    public MineHomePageFragmentHanlder mHandler;
    public MineNotifyItem               mSceneLogcat;
    /**
     * Time of the last accepted tap; it starts at 0, so the first tap always passes the interval
     * check.
     */
    public long                              lastClickTime;
    public TextView                          mTvEditInfo;
    public LinearLayout mine_home_title;

    @Override
    public void initData() {

        mMessageCenter.setTitle(getString(R.string.message_page_title));
        mShare.setTitle(getString(R.string.mine_share));
        mTp.setTitle(getString(R.string.thirdparty_access));
        mSetting.setTitle(getString(R.string.message_page_right_text));
        mFeedback.setTitle(getString(R.string.feedback_user_feedback));
        mAbout.setTitle(getString(R.string.mine_about));
        mSmallComponent.setTitle(getString(R.string.appExtension_home));
        mSceneLogcat.setTitle(getString(R.string.mine_scene_logcat));
        // These rows lose their bottom divider; initEvent may remove more dividers when
        // customization hides neighbouring rows.
        mAbout.showUnderLine(false);
        mSmallComponent.showUnderLine(false);
        mTp.showUnderLine(false);
    }

    @Override
    public void initEvent() {

        mMessageCenter.setOnClickListener(this);
        mShare.setOnClickListener(this);
        mSetting.setOnClickListener(this);
        mFeedback.setOnClickListener(this);
        mAbout.setOnClickListener(this);
        mNickNameTv.setOnClickListener(this);
        mTp.setOnClickListener(this);
        mSmallComponent.setOnClickListener(this);
        mSceneLogcat.setOnClickListener(this);
        mine_home_title.setOnClickListener(this);

        // Only customized builds hide rows, each by its own key; GONE removes the row from layout
        // entirely, and hiding more services or about also removes the divider under share or
        // settings respectively.
        if(Customize.getInstance().isCustomized()){ //如果是定制应用
            if (!Customize.getInstance().isVisible("small_component")){  //如果询问不显示桌面组件
                mSmallComponent.setVisibility(View.GONE);
                mSmallComponentDivider.setVisibility(View.GONE); //隐藏桌面组件同时隐藏分割线
            }
            if (!Customize.getInstance().isVisible("feedback")){   //如果询问不显示 “意见反馈”
                mFeedback.setVisibility(View.GONE);
            }
            if (!Customize.getInstance().isVisible("intelligence_log")){    //如果询问不显示 “智能日志”
                mSceneLogcat.setVisibility(View.GONE);
            }
            if (!Customize.getInstance().isVisible("more_services")){    //如果询问不显示 “更多服务”
                mTp.setVisibility(View.GONE);
                mShare.showUnderLine(false);
            }
            if (!Customize.getInstance().isVisible("settings")){    //如果询问不显示 “设置”
                mSetting.setVisibility(View.GONE);
            }
            if (!Customize.getInstance().isVisible("about")){    //如果询问不显示 “关于”
                mAbout.setVisibility(View.GONE);
                mSetting.showUnderLine(false);
            }
        }
    }

    @Override
    public void initHandler() {
        // getCache runs right after construction, so a locally cached avatar is shown before any
        // network result arrives.
        mHandler = new MineHomePageFragmentHanlder(this);
        mHandler.getCache();
    }

    @Override
    public void initView() {
        // If the view is missing, no fields are bound and the later init hooks would dereference
        // nulls, so this relies on being called from onViewCreated.
        View root = getView();
        if (root == null) {
            return;
        }
        mSceneLogcat = getView().findViewById(R.id.mine_home_scene_logcat);
        mSceneLogcat.setIcon(R.drawable.ic_scene_logcat);

        mNickNameTv = getView().findViewById(R.id.mine_home_nickname_textview);
        mUser = getView().findViewById(R.id.mine_home_avatar_imageview);
        mMessageCenter= getView().findViewById(R.id.mine_home_message_center_minenotifyitem);
        mMessageCenter.setIcon(R.drawable.ilop_mine_entry_message);
        mShare=getView().findViewById(R.id.mine_home_share_minenotifyitem);
        mShare.setIcon(R.drawable.ilop_mine_entry_device_share);
        mTp=getView().findViewById(R.id.mine_home_tripartite_platform_minenotifyitem);
        mTp.setIcon(R.drawable.ilop_mine_entry_more);
        mSetting=getView().findViewById(R.id.mine_home_setting_minenotifyitem);
        mSetting.setIcon(R.drawable.ilop_mine_entry_settings);
        mFeedback=getView().findViewById(R.id.mine_home_feedback_minenotifyitem);
        mFeedback.setIcon(R.drawable.ilop_mine_entry_feedback);
        mAbout=getView().findViewById(R.id.mine_home_about_minenotifyitem);
        mAbout.setIcon(R.drawable.ilop_mine_entry_about);
        mSmallComponent=getView().findViewById(R.id.mine_home_small_component);
        mSmallComponent.setIcon(R.drawable.ilop_mine_entry_widget);
        mSmallComponentDivider=getView().findViewById(R.id.mine_home_small_component_divider);
        mTvEditInfo=getView().findViewById(R.id.tv_edit_info);
        mine_home_title=getView().findViewById(R.id.mine_home_title);
        // Adds the status bar height on top of the existing top padding so the title clears the
        // status bar; running this twice on the same view would add the offset twice.
        mine_home_title.setPadding(0, StatusBarUtil.getStatusBarHeight(getContext()) + mine_home_title.getPaddingTop(), 0, mine_home_title.getPaddingBottom());

    }

    @Override
    public void onClick(View v) {
        // Routing needs a context and a live fragment, so taps on a detached fragment are ignored.
        if (getContext() == null) {
            return;
        }
        if (!isAdded()) {
            return;
        }
        // Debounce, e.g. last accepted tap at 1000 ms: a tap at 1200 ms gives 200 < 300 and is
        // dropped, while a tap at 1350 ms passes and becomes the new lastClickTime; dropped taps
        // do not move the reference time.
        if (System.currentTimeMillis() - lastClickTime < CLICKINTERVAL) {
            return;
        }
        lastClickTime = System.currentTimeMillis();

        int id = v.getId();
        if (R.id.mine_home_scene_logcat==id){
            Router.getInstance().toUrl(getContext().getApplicationContext(), "https://com.aliyun.iot.ilop/page/scene/log");
        }else if(R.id.mine_home_message_center_minenotifyitem==id){   //消息中心
            // Clears the message dot at once; the next refresh sets it again from the server's
            // unread count.
            mMessageCenter.showNotify(false);
            Router.getInstance().toUrl(getContext().getApplicationContext(), "https://com.aliyun.iot.ilop/page/message");

        }
        else if(R.id.mine_home_share_minenotifyitem==id){     //共享设备
            Router.getInstance().toUrl(getContext().getApplicationContext(), "https://com.aliyun.iot.ilop/page/share");

        }
        else if(R.id.mine_home_setting_minenotifyitem==id){    //设置
            Router.getInstance().toUrl(getContext().getApplicationContext(), "https://com.aliyun.iot.ilop/page/me/settings");

        }
        else if(R.id.mine_home_about_minenotifyitem==id){     //关于
            Router.getInstance().toUrl(getContext().getApplicationContext(), "https://com.aliyun.iot.ilop/page/me/about");

        }
        else if(R.id.mine_home_tripartite_platform_minenotifyitem==id){//第三方接入
            Router.getInstance().toUrl(getContext().getApplicationContext(), "https://com.aliyun.iot.ilop/page/me/tp");

        }
        else if(R.id.mine_home_feedback_minenotifyitem==id){   //意见反馈
            // Passes the device model, OS release and app version name to the feedback plugin,
            // which is opened with the tapped view's context cast to an Activity, so that context
            // must be an Activity.
            Bundle bundle  =  new Bundle();
            bundle.putString("mobileModel", Build.MODEL);
            bundle.putString("mobileSystem", Build.VERSION.RELEASE);
            bundle.putString("appVersion",String.valueOf(MobileUtil.getPackageInfo(getContext()).versionName));
            PluginUnitUtils.OpenPluginUnit((Activity)v.getContext(), "link://router/feed_back",bundle);
        }
        else if(R.id.mine_home_title ==id){
            Router.getInstance().toUrl(getContext().getApplicationContext(), "https://com.aliyun.iot.ilop/page/me/settings/account");
        }
        else if(R.id.mine_home_nickname_textview==id){   //用户名
            Router.getInstance().toUrl(getContext().getApplicationContext(), "https://com.aliyun.iot.ilop/page/me/settings/account");
        }
        else if(R.id.mine_home_small_component==id){    //桌面组件
            // The desktop widget page is started with an explicit intent rather than through the
            // router.
            Intent intent = new Intent(getContext(), AppWidgetActivity.class);
            startActivity(intent);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.ilop_mine_home_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        // Clears the handler's queued messages and drops its reference to this fragment before the
        // fragment is destroyed, so results that arrive later are ignored.
        if (mHandler != null) {
            mHandler.destroy();
        }
        super.onDestroy();
    }

    /**
     * 每次Fragment从onResume中恢复，初始化用户信息，和查询消息数
     */
    @Override
    public void onFragmentResume() {
        // A logged-out user gets a toast, and no refresh is requested.
        if (!LoginBusiness.isLogin()) {
            if(getContext() !=null){
                LinkToast.makeText(getContext(),getString(R.string.mine_account_invalidate)).setGravity(Gravity.CENTER)
                        .show();
            }
            return;
        }

        if (mHandler != null) {
            mHandler.refreshData();
        }
    }

    @Override
    public void showAboutNotify(boolean isNew) {
        // Each show* callback checks isAdded because handler results can arrive after the fragment
        // has been detached.
        if (!isAdded()) {
            return;
        }
        mAbout.showNotify(isNew);

    }

    @Override
    public void showError(@Nullable String message) {
        if (!isAdded()) {
            return;
        }
    }

    @Override
    public void showFeedBackNotify(boolean isNew) {
        if (!isAdded()) {
            return;
        }
        mFeedback.showNotify(isNew);

    }

    @Override
    public void showMessageCenterNotify(boolean isNew) {
        if (!isAdded()) {
            return;
        }
        mMessageCenter.showNotify(isNew);

    }

    @Override
    public void showPersonInfo(UserInfo info) {
        if (!isAdded()) {
            return;
        }

        if(info ==null){
            return;
        }

        // Display name precedence is nickname (unless empty or the literal "null", ignoring case),
        // then phone, then email, then a placeholder. The second line shows phone or email only
        // when the nickname won; e.g. nickname "null" with a phone set puts the phone in the name
        // and the edit prompt below.
        if (!TextUtils.isEmpty(info.userNick) && !"null".equalsIgnoreCase(info.userNick)){
            mNickNameTv.setText(info.userNick);
            if (!TextUtils.isEmpty(info.userPhone)){
                mTvEditInfo.setText(info.userPhone);
            }else if (!TextUtils.isEmpty(info.userEmail)){
                mTvEditInfo.setText(info.userEmail);
            }else {
                // Uses the application instance for the string, so this does not depend on the
                // fragment's own context.
                mTvEditInfo.setText(AApplication.getInstance().getString(R.string.mine_edit_view_data));
            }
        }else if (!TextUtils.isEmpty(info.userPhone)){
            mNickNameTv.setText(info.userPhone);
            mTvEditInfo.setText(AApplication.getInstance().getString(R.string.mine_edit_view_data));
        }else if (!TextUtils.isEmpty(info.userEmail)){
            mNickNameTv.setText(info.userEmail);
            mTvEditInfo.setText(AApplication.getInstance().getString(R.string.mine_edit_view_data));
        }else {
            mNickNameTv.setText(getString(R.string.mine_account_unknow_username));
            mTvEditInfo.setText(AApplication.getInstance().getString(R.string.mine_edit_view_data));
        }
    }

    @Override
    public void showSettingsNotify(boolean isNew) {

        if (!isAdded()) {
            return;
        }
        mSetting.showNotify(isNew);

    }

    @Override
    public void shwoAvatar(Uri uri) {
        if (!isAdded()) {
            return;
        }
        if (uri == null) {
            return;
        }
        // Decodes the file synchronously on the main thread; if it cannot be decoded, decodeFile
        // returns null and the image is set to null.
        mUser.setImageBitmap(BitmapFactory.decodeFile(uri.getPath()));

    }


}
