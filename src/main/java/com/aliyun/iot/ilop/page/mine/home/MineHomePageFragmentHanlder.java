/*
 * Main-thread Handler that sits between the home fragment, seen only through
 * IMineHomePageFragment, and two business objects, MineHomePageFragmentBusiness and
 * AvatarBusiness, which both receive this handler at construction. refreshData starts the
 * requests, and handleMessage maps each result's what code and payload onto the fragment's show*
 * callbacks. destroy removes queued messages and drops both references; after that, refreshData
 * does nothing and handleMessage ignores every message.
 */
package com.aliyun.iot.ilop.page.mine.home;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.aep.sdk.login.data.UserInfo;
import com.aliyun.iot.bean.UpgradeVersionInfo;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.page.mine.base.MineBaseFragment;
import com.aliyun.iot.ilop.page.mine.home.bean.MineMessageCounter;
import com.aliyun.iot.ilop.page.mine.home.business.MineHomePageFragmentBusiness;
import com.aliyun.iot.ilop.page.mine.home.interfaces.IMineHomePageFragment;
import com.aliyun.iot.ilop.page.mine.user.business.AvatarBusiness;
import com.aliyun.iot.utils.EditionUtil;

public class MineHomePageFragmentHanlder extends Handler {

    public static final String TAG = "MineHomePageFragmentHanlder";
    public IMineHomePageFragment mIFragment;
    public MineHomePageFragmentBusiness mBusiness;

    public AvatarBusiness avatarBusiness;

    public MineHomePageFragmentHanlder(IMineHomePageFragment iFragment) {
        // The main looper makes handleMessage run on the UI thread, where the fragment's views may
        // be touched.
        super(Looper.getMainLooper());
        this.mIFragment = iFragment;
        this.mBusiness = new MineHomePageFragmentBusiness(this);
        avatarBusiness = new AvatarBusiness(this);

        // Assumes the fragment is a MineBaseFragment; if it has no context or there is no external
        // cache dir, the NullPointerException is swallowed and no avatar path is set.
        try {
            avatarBusiness.setAvatarPath(((MineBaseFragment) mIFragment).getContext().getApplicationContext().getExternalCacheDir().getAbsolutePath());
        } catch (NullPointerException e) {
        }
    }

    public void destroy() {
        ILog.d(TAG, "destroy");
        // Removes pending messages for these codes and the avatar code; nulling mIFragment then
        // makes handleMessage drop anything else still delivered.
        removeMessages(65537);
        removeMessages(131073);
        removeMessages(65538);
        removeMessages(131074);
        removeMessages(65539);
        removeMessages(131075);
        removeMessages(AvatarBusiness.MSG_AVATAR);
        mBusiness = null;
        mIFragment = null;
    }

    public void getCache() {
        // Shows the avatar cached for the current user's avatar URL; nothing happens when there is
        // no user info. mIFragment is used unchecked, so this must run before destroy.
        UserInfo userInfo = LoginBusiness.getUserInfo();
        if (userInfo != null) {
            Uri localFile = avatarBusiness.getCache(userInfo.userAvatarUrl);
            mIFragment.shwoAvatar(localFile);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // After destroy every message is discarded here.
        if (mIFragment == null) {
            return;
        }
        if (1 == msg.what) {
            mIFragment.showError(null);
        } else if (65537 == msg.what) {
            // The payload is cast to MineMessageCounter without a check. A positive unread count
            // lights the message dot and a positive firmware count lights the settings dot, and
            // zero counts actively clear each dot.
            MineMessageCounter mineMessageCounter = (MineMessageCounter) msg.obj;
            if (mineMessageCounter.unreadMsgCount > 0) {
                mIFragment.showMessageCenterNotify(true);
            }else{
                // 接口已返回 但是消息还是已读状态 就需要关闭红点
                mIFragment.showMessageCenterNotify(false);
            }
            if (mineMessageCounter.firmwareCount > 0) {
                mIFragment.showSettingsNotify(true);
            }else{
                // 如果升级消息为0  则需要关闭红点
                mIFragment.showSettingsNotify(false);
            }

        } else if (65541 == msg.what) {
            // The payload is unboxed as a Boolean, so a null or non-Boolean payload would throw.
            mIFragment.showFeedBackNotify((boolean) msg.obj);

        } else if (65538 == msg.what) {
            // A payload that is not UpgradeVersionInfo clears the about dot.
            Object obj = msg.obj;
            if (!(obj instanceof UpgradeVersionInfo)) {
                mIFragment.showAboutNotify(false);
                return;
            }
            UpgradeVersionInfo info = (UpgradeVersionInfo) obj;
            // 比较versionCode，如果服务端版本更高，则手机端应该更新
            PackageManager packageManager = AApplication.getInstance().getPackageManager();
            PackageInfo packageInfo;
            try {
                packageInfo = packageManager.getPackageInfo(AApplication.getInstance().getPackageName(), 0);
                // Compares the installed versionCode with the server's, e.g. 10 installed and 12
                // on the server lights the dot; an equal or lower server version makes no call, so
                // the dot keeps its previous state.
                if (packageInfo.versionCode < info.versionCode) {
                    mIFragment.showAboutNotify(true);
                }

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        } else if (65539 == msg.what) {
            Object obj = msg.obj;
            if(obj instanceof UserInfo){
                UserInfo info = (UserInfo) obj;
                if(msg.what==65539){
                    // The cached avatar is queued to this handler and shown on a later pass, the
                    // remote avatar fetch is started, and the user info is rendered immediately.
                    Message.obtain(this, AvatarBusiness.MSG_AVATAR, avatarBusiness.getCache(info.userAvatarUrl)).sendToTarget();
                    avatarBusiness.getAvatar(info.userAvatarUrl);
                    mIFragment.showPersonInfo(info);
                }
            }

        } else if (131073 == msg.what){
            // Both error codes forward the payload's string to showError, and only when a payload
            // is present.
            if (msg.obj != null) {
                mIFragment.showError(msg.obj.toString());

            }
        } else if (131077 == msg.what) {
            if (msg.obj != null) {
                mIFragment.showError(msg.obj.toString());
            }
        } else if (msg.what == AvatarBusiness.MSG_AVATAR) {
            // A null Uri is passed through, and shwoAvatar ignores it.
            mIFragment.shwoAvatar((Uri) msg.obj);

        }

    }

    public void refreshData() {
        ILog.d(TAG, "refreshData");
        // Once destroy has nulled the business object, no requests are made.
        if (mBusiness == null) {
            return;
        }
        mBusiness.requestPersonInfo();
        mBusiness.requestNotify();
        // Person info and notifications are requested on every refresh; the upgrade check is
        // skipped only for one edition value, compared ignoring case.
        if(!EditionUtil.getEditionDetermine().equalsIgnoreCase("publishGoogle")){ //非谷歌商店渠道才检查升级
            mBusiness.requestUpgradeInfo();
        }
    }



}
