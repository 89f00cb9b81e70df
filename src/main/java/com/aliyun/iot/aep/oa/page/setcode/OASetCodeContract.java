/*
 * View and presenter contract for the code-entry screen. The activity calls the presenter to send
 * or check codes for each flow. The presenter reports back through the view methods: success moves
 * on, failure with double-check data opens a web check, countdown ticks update the resend tip, and
 * ClearCode empties the input.
 */
package com.aliyun.iot.aep.oa.page.setcode;

import android.content.Context;

import com.alibaba.sdk.android.openaccount.model.Result;
import com.alibaba.sdk.android.openaccount.ui.model.CheckSmsCodeForRegisterResult;
import com.alibaba.sdk.android.openaccount.ui.model.CheckSmsCodeForResetPasswordResult;
import com.alibaba.sdk.android.openaccount.ui.model.EmailRegisterResult;
import com.alibaba.sdk.android.openaccount.ui.model.SendEmailResult;

import java.util.Map;

public interface OASetCodeContract {
    interface OASetCodeView {

        /**
         * 检验短信验证码通过
         */
        void CheckSmsSuccess();

        /**
         * 验证码校验失败
         */
        void CheckSmsFail(String message);

        /**
         * 验证码校验失败之后，进行二次验证
         *
         * @param result 注册信息
         */
        void CheckFail(Result<CheckSmsCodeForRegisterResult> result);

        /**
         * In the activity this saves smsCheckTrustToken and opens the web double-check under
         * NO_CAPTCHA_REQUEST_CODE.
         */
        void CheckFailForResetPassword(Result<CheckSmsCodeForResetPasswordResult> result);

        /**
         * In the activity this opens the mail registration screen without extras, guarded by
         * canJump.
         */
        void CheckFailMailResetPassword(Result<EmailRegisterResult> result);

        /**
         * 验证码登录成功
         */
        void CheckSmsLoginSuccess(Result<CheckSmsCodeForRegisterResult> result);

        /**
         * 二次校验通过调用方法开始后续流程
         *
         * @param result 注册信息
         */
        void CheckSuccess(Result<CheckSmsCodeForRegisterResult> result);

        /**
         * In the activity this opens the reset password screen with the result token, the mobile
         * number and the entry tag.
         */
        void CheckSuccessForResetPassword(Result<CheckSmsCodeForResetPasswordResult> result);

        /**
         * In the activity this opens the mail reset fill screen, passing the entered code as
         * "emailToken".
         */
        void CheckSuccessMailResetPassword(Result<EmailRegisterResult> result);

        /**
         * In the activity this opens the web double-check; its result sends the reset mail again
         * with the returned values.
         */
        void SendFailMailResetPassword(Result<SendEmailResult> result);
        /**
         * 获取短信验证码倒计时已结束，将TextView重置，可重发
         */
        void countDownPhoneRegisterComplete();

        /**
         * 显示该发验证码的倒计时
         *
         * @param time 倒计时时间
         */
        void countDownPhoneRegisterOngoing(int time);

        /**
         * In the activity this opens mail registration with the mail and the entered code under
         * request code 2.
         */
        void JumpMailRegister();
        /**
         * 验证码错误，清空已输入的验证码
         */
        void ClearCode();
    }

    interface OASetCodePresenter {
        /**
         * The activity calls this in onDestroy.
         */
        void clear();

        /**
         * 校验验证码
         *
         * @param context             上下文管理类
         * @param smsCodeCheckContext 校验验证码需要的信息
         * @param smsCode             验证码
         * @param type                验证码类型
         */
        void CheckSmsCode(Context context, Map<String, Object> smsCodeCheckContext, String smsCode, String type);

        /**
         * 获取短信验证码
         *
         * @param context           上下文管理类
         * @param mobileLocationCode 手机号码的前缀
         * @param mobile            手机号码
         */
        void SendPhoneSmsCode(Context context, String mobileLocationCode, String mobile);

        /**
         * The activity passes itself as the context for this call only.
         */
        void SendMailRegisterSmsCode(Context context, String mail);

        /**
         * The three double-check values are null on a first send and come from the web check when
         * the mail is sent again.
         */
        void SendMailSmsCodeForResetPassword(Context context, String cSessionId, String nocToken, String sig, String email);

        /**
         * Used by the resend tip in the phone reset flow.
         */
        void SendPhoneSmsCodeForResetPassword(Context context, String mobileLocationCode, String mobile);

        /**
         * 获取登录短信验证码
         *
         * @param context           上下文管理类
         * @param mobileLocationCode 手机号码的前缀
         * @param mobile            手机号码
         */
        void SendPhoneSmsCodeForLogin(Context context, String mobileLocationCode, String mobile, String applicationKey);

        /**
         * 手机验证码登录
         */
        void PhoneSmsCodeToLogin(Context context, String mobileLocationCode, String mobile, String smsCode, String applicationKey);
    }
}
