/*
 * Drives a verification-code screen: it sends SMS or email codes for registration, passwordless
 * login and password reset, checks the code the user types, and passes each outcome to the view.
 * Most flows wrap a task object, attach a listener and call execute(); the login flows instead
 * send requests through the IoT API client. One countdown listener is shared by the constructor's
 * timer, the login-code resend and the send tasks that take it. The view reference is nulled by
 * clear(), and each call into the view first checks it, so results that arrive after detach are
 * dropped.
 */
package com.aliyun.iot.aep.oa.page.setcode;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.model.LoginSuccessResult;
import com.alibaba.sdk.android.openaccount.model.Result;
import com.alibaba.sdk.android.openaccount.model.SessionData;
import com.alibaba.sdk.android.openaccount.session.SessionManagerService;
import com.alibaba.sdk.android.openaccount.ui.model.CheckSmsCodeForRegisterResult;
import com.alibaba.sdk.android.openaccount.ui.model.CheckSmsCodeForResetPasswordResult;
import com.alibaba.sdk.android.openaccount.ui.model.EmailRegisterResult;
import com.alibaba.sdk.android.openaccount.ui.model.SendEmailResult;
import com.alibaba.sdk.android.openaccount.ui.util.ToastUtils;
import com.alibaba.sdk.android.openaccount.util.OpenAccountRiskControlContext;
import com.alibaba.sdk.android.openaccount.util.OpenAccountUtils;
import com.alibaba.sdk.android.pluto.annotation.Autowired;
import com.aliyun.alink.business.devicecenter.log.ALog;
import com.aliyun.iot.aep.oa.page.task.CheckEmailSmsCodeForResetPasswordTask;
import com.aliyun.iot.aep.oa.page.task.CheckPhoneSmsCodeForResetPasswordTask;
import com.aliyun.iot.aep.oa.page.task.CheckSmsCodeForRegisterTask;
import com.aliyun.iot.aep.oa.page.task.CountDownTask;
import com.aliyun.iot.aep.oa.page.task.OnCountDownListener;
import com.aliyun.iot.aep.oa.page.task.SendCodeRegisterMailTask;
import com.aliyun.iot.aep.oa.page.task.SendMailSmsCodeForResetPasswordTask;
import com.aliyun.iot.aep.oa.page.task.SendPhoneSmsCodeForResetPasswordTask;
import com.aliyun.iot.aep.oa.page.task.SendSmsCodeForRegisterTask;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.framework.base.ApiDataCallBack;
import com.aliyun.iot.aep.sdk.framework.region.RegionManager;
import com.aliyun.iot.aep.sdk.login.oa.ui.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * C端设置验证码实现类
 */
public class OASetCodePresenter implements OASetCodeContract.OASetCodePresenter {

    /**
     * Set to null by clear(); every asynchronous callback below tests it before use, because
     * replies can arrive after the screen has let go of the presenter.
     */
    public OASetCodeContract.OASetCodeView codeView;
    /**
     * Also assigned explicitly in the constructor from OpenAccountSDK, so the field has a value
     * even when no injection runs; it is used only to store the session after a passwordless
     * login.
     */
    @Autowired
    public SessionManagerService sessionManagerService;
    public OASetCodeModel model;

    /**
     * One listener instance feeds every countdown in this class, whether mail, phone, registration
     * or reset, and it always forwards to the view's phone-register countdown methods.
     */
    public OnCountDownListener onCountDownListener = new OnCountDownListener() {
        @Override
        public void countDownComplete() {
            if (codeView != null) {
                codeView.countDownPhoneRegisterComplete();
            }
        }

        @Override
        public void countDownOngoing(int lastTimeSecond) {
            if (codeView != null) {
                codeView.countDownPhoneRegisterOngoing(lastTimeSecond);
            }

        }
    };


    /**
     * The countdown timer starts as soon as the presenter is built, before any code has been sent
     * from this class; the context is used only for that timer here.
     */
    public OASetCodePresenter(OASetCodeContract.OASetCodeView codeView, Context context) {
        this.codeView = codeView;
        model = new OASetCodeModelImpl();
        sessionManagerService=OpenAccountSDK.getService(SessionManagerService.class);
        CountDownTask.startTimer(context, onCountDownListener);

    }

    /*---------------------requests--------------------- */


    @Override
    public void CheckSmsCode(Context context, Map<String, Object> info, String sms, String type) {
        // Dispatch on a fixed set of type strings; type must not be null, because equals is called
        // on it, and an unrecognised type does nothing.
        if (type.equals("register_phone")) {
            String cSessionId = null;
            String nocToken = null;
            String sig = null;
            // Captcha fields are optional: a missing key leaves the value null, and any non-null
            // value is turned into a string with toString().
            if (info.get("cSessionId") != null) {
                cSessionId = info.get("cSessionId").toString();
            }
            if (info.get("nocToken") != null) {
                nocToken = info.get("nocToken").toString();
            }
            if (info.get("sig") != null) {
                sig = info.get("sig").toString();
            }
            // mobileLocationCode and mobile are required here; a missing key makes toString()
            // throw a NullPointerException before any request starts.
            CheckPhoneSmsCode(context, info.get("mobileLocationCode").toString(), info.get("mobile").toString(), sms, sig, nocToken, cSessionId);
        } else if (type.equals("register_mail")) {
            // The mail registration path makes no network check; it only tells the view to move on
            // to mail registration.
            CheckMailRegisterSmsCode();
        } else if (type.equals("reset_password_phone")) {
            String sig = null;
            String ncToken = null;
            String cSessionId = null;
            String smsToken = null;
            if (info.get("cSessionId") != null) {
                cSessionId = info.get("cSessionId").toString();
            }
            // The map key is "nocToken" but it is passed to the reset check as its token argument,
            // in the same slot the register path uses.
            if (info.get("nocToken") != null) {
                ncToken = info.get("nocToken").toString();
            }
            if (info.get("sig") != null) {
                sig = info.get("sig").toString();
            }
            if (info.get("smsToken") != null) {
                smsToken = info.get("smsToken").toString();

            }
            // Argument order differs from the register check: session id, token and signature come
            // first, then the phone fields, the typed code and the optional smsToken.
            CheckPhoneSmsCodeForResetPassword(context, cSessionId, ncToken, sig, info.get("mobileLocationCode").toString(), info.get("mobile").toString(), sms, smsToken);
        } else if (type.equals("reset_password_mail")) {
            // Only the "mail" key is read for this path, and it must be present or toString()
            // throws.
            CheckMailSmsCodeForResetPassword(context, info.get("mail").toString(), sms);
        }

    }

    /**
     * 检测手机注册验证码(C端注册)
     *
     * @param context            上下文环境
     * @param mobileLocationcode 手机号前缀
     * @param phone              手机号
     * @param smsCode            服务端下发的验证码字符串
     */
    private void CheckPhoneSmsCode(Context context, String mobileLocationcode, String phone, String smsCode, String sig, String ncToken, String cSessionId) {
        // The task receives the captcha values (which may be null) together with the phone number
        // and the typed code; the result arrives later on the listener set below.
        CheckSmsCodeForRegisterTask checkSmsCodeForRegisterTask = new CheckSmsCodeForRegisterTask(context, sig, ncToken, cSessionId, mobileLocationcode, phone, smsCode);

        checkSmsCodeForRegisterTask.setOnSendResult(new CheckSmsCodeForRegisterTask.OnCheckCodeResultListener() {
            @Override
            public void checkCodeResult(Result<CheckSmsCodeForRegisterResult> result) {
                // Any exception while handling the result is caught, logged and shown as a generic
                // system-error toast, so a malformed result cannot crash the screen.
                try {
                    if (result == null) {
                        ToastUtils.toastSystemError(context);
                        return;
                    }
                    // Code 1 means success, 26053 means more verification is needed, and any other
                    // code is shown as a toast. For example, code 1 with an empty token matches
                    // the first case but calls nothing, so the user sees no reaction at all.
                    switch (result.code) {
                        case 1:
                            // 检验成功返回token
                            if (result.data != null && !TextUtils.isEmpty(result.data.token)) {
                                if (codeView != null) {
                                    codeView.CheckSuccess(result);
                                }
                            }
                            break;
                        // The view's CheckFail is called only when clientVerifyData is present; a
                        // 26053 without it is silently ignored.
                        case 26053:
                            // 需要参数校验, 跳转到验证界面
                            if (result.data != null && !TextUtils.isEmpty(result.data.clientVerifyData)) {
                                if (codeView != null) {
                                    codeView.CheckFail(result);
                                }
                            }
                            break;
                        default:
                            // 默认按照接口返回的message信息直接toast
                            if (TextUtils.isEmpty(result.message)) {// 防止message为空为出现一个错误的消息框
                                ToastUtils.toastSystemError(context);
                            } else {
                                ToastUtils.toast(context, result.message, result.code);
                                if (codeView != null) {
                                    codeView.ClearCode();
                                }
                            }
                            break;
                    }
                } catch (Throwable ignored) {
                    ignored.printStackTrace();
                    ToastUtils.toastSystemError(context);
                }
            }
        });

        checkSmsCodeForRegisterTask.execute();
    }

    /**
     * 检测邮箱注册验证码（C端注册）
     */
    private void CheckMailRegisterSmsCode() {
        // Nothing is sent or checked; control simply passes to the view.
        if (codeView != null) {
            codeView.JumpMailRegister();
        }
    }

    /**
     * 通过验证手机验证码
     */
    @Override
    public void PhoneSmsCodeToLogin(final Context context, String mobileLocationcode, final String phone, String smsCode, final String host) {

        // Transport failures are logged and reported to the view with a fixed string resource.
        new IoTAPIClientFactory().getClient().send(buildLoginApiRequest(phone, mobileLocationcode, smsCode, host), new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                if (codeView != null) {
                    String message = context.getResources().getString(R.string.ali_sdk_openaccount_message_10019);
                    codeView.CheckSmsFail(message);
                }
                ALog.d("OASetCodePresenter", "onFailure() called with: ioTRequest = [" + ioTRequest + "], e = [" + e + "]");
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, final IoTResponse ioTResponse) {
                // Both the transport failure branch above and every non-200 reply end in
                // CheckSmsFail; a success reply goes on to a region lookup.
                ALog.d("OASetCodePresenter", "onResponse() called with: ioTRequest = [" + ioTRequest + "], ioTResponse = [" + ioTResponse + "]");
                try {
                    // Success for this login endpoint is code 200, unlike the login-code send
                    // below, which tests for 1.
                    if (ioTResponse.getCode() == 200){
                        // The login reply is held until the region query for this phone number
                        // finishes; if that query fails, the region's message goes to the view and
                        // the session is never written.
                        RegionManager.queryLoginRegion("PHONE", phone, mobileLocationcode, new ApiDataCallBack() {
                            @Override
                            public void onFail(int i, String s) {
                                if (codeView != null) {
                                    codeView.CheckSmsFail(s);
                                }
                            }

                            @Override
                            public void onSuccess(Object o) {
                                try {
                                    // The reply data is parsed again as JSON; if it has no
                                    // loginSuccessResult key the session is left untouched but the
                                    // view is still told the login succeeded.
                                    JSONObject response = new JSONObject(ioTResponse.getData().toString());
                                    if (response.has("loginSuccessResult")){
                                        LoginSuccessResult loginSuccessResult = OpenAccountUtils.parseLoginSuccessResult(response);
                                        // The scenario is forced to 1 before the session data is
                                        // built from the result.
                                        loginSuccessResult.scenario = 1;
                                        // Missing creation times are filled with the current clock
                                        // so the stored session always carries both timestamps.
                                        if (loginSuccessResult.reTokenCreationTime == null) {
                                            loginSuccessResult.reTokenCreationTime = System.currentTimeMillis();
                                        }
                                        if (loginSuccessResult.sidCreationTime == null) {
                                            loginSuccessResult.sidCreationTime = System.currentTimeMillis();
                                        }
                                        SessionData sessionData = OpenAccountUtils.createSessionDataFromLoginSuccessResult(loginSuccessResult);
                                        if (sessionData.scenario == null){
                                            sessionData.scenario = 1;
                                        }
                                        // A refresh-token creation time of 0 is treated the same
                                        // as a missing one and replaced with the current time.
                                        if (sessionData.refreshTokenCreationTime == null || sessionData.refreshTokenCreationTime == 0) {
                                            sessionData.refreshTokenCreationTime = System.currentTimeMillis();
                                        }
                                         // The new session replaces the current one in the shared
                                         // session manager before the view is told of success.
                                         sessionManagerService.updateSession(sessionData);
                                    }
                                    if (codeView != null) {
                                        // The view receives null rather than the parsed result, so
                                        // it must not depend on an argument here.
                                        codeView.CheckSmsLoginSuccess(null);
                                    }
                                } catch (JSONException e) {
                                    // A JSON parse failure is only logged; the view gets neither a
                                    // success nor a failure call, so the screen keeps waiting.
                                    ALog.e("OASetCodePresenter", e.toString());
                                }
                            }
                        });

                    }else{
                        if (codeView != null) {
                            codeView.CheckSmsFail(ioTResponse.getMessage());
                        }
                    }

                } catch (Exception e){
                    // Any other exception, for example from reading the response, is only logged,
                    // and the view is not notified.
                    ALog.d("OASetCodePresenter", e.getMessage());
                }
            }
        });

    }
    /**
     * The whole payload is serialised into a single "requestStr" parameter; the risk context is
     * built fresh for each request.
     */
    private IoTRequest buildApiRequest(String phone, String mobileLocationcode, String host) {
        IoTRequestBuilder builder = new IoTRequestBuilder()
                .setApiVersion("1.0.0")
                .setPath("/living/account/smscode/forlogin/send")
                .setHost(host)
                .setScheme(Scheme.HTTPS);

        Map<String, Object> params = new HashMap<String, Object>();
        Map<String, Object> pairs = new HashMap<>();
        pairs.put("mobile", phone);
        pairs.put("mobileLocationCode", mobileLocationcode);
        pairs.put("riskControlInfo", OpenAccountRiskControlContext.buildRiskContext());
        params.put("requestStr", JSON.toJSONString(pairs));
        builder.setParams(params);

        return builder.build();
    }

    /**
     * The payload nests the phone credentials, e.g. {"riskControlInfo":…,
     * "checkSmsCodeRequest":{"mobile":…, "mobileLocationCode":…, "smsCode":…}}, inside the same
     * single "requestStr" parameter.
     */
    private IoTRequest buildLoginApiRequest(String phone, String mobileLocationcode, String smsCode, String host) {
        IoTRequestBuilder builder = new IoTRequestBuilder()
                .setApiVersion("1.0.0")
                .setPath("/living/account/without/password/login")
                .setHost(host)
                .setScheme(Scheme.HTTPS);

        Map<String, Object> params = new HashMap<String, Object>();
        Map<String, Object> pairs = new HashMap<>();
        Map<String, Object> credentialsPairs = new HashMap<>();
        credentialsPairs.put("mobile", phone);
        credentialsPairs.put("mobileLocationCode", mobileLocationcode);
        credentialsPairs.put("smsCode", smsCode);
        pairs.put("riskControlInfo", OpenAccountRiskControlContext.buildRiskContext());
        pairs.put("checkSmsCodeRequest", credentialsPairs);
        params.put("requestStr", JSON.toJSONString(pairs));
        builder.setParams(params);

        return builder.build();
    }



    /**
     * 发送邮箱注册验证码
     *
     * @param context 上下文环境
     * @param mail    邮箱地址
     */
    @Override
    public void SendMailRegisterSmsCode(Context context, String mail) {
        // The three leading arguments are passed as null and only the mail address is supplied.
        SendCodeRegisterMailTask sendCodeRegisterMailTask = new SendCodeRegisterMailTask(context, null, null, null, mail);
        // The shared listener is handed to the task, so this send feeds the same countdown shown
        // for the other flows.
        sendCodeRegisterMailTask.setOnCountDownListener(onCountDownListener);
        sendCodeRegisterMailTask.execute();
    }

    /**
     * 发送手机验证码
     *
     * @param mobileLocationcode 手机号前缀
     * @param phone              手机号
     * @param context            上下文环境
     */
    @Override
    public void SendPhoneSmsCode(Context context, String mobileLocationcode, String phone) {
        // Unlike the login-code send, no result listener is attached, so this presenter reports
        // neither success nor failure to the view; only countdown events come back.
        SendSmsCodeForRegisterTask sendSmsCodeForRegisterTask = new SendSmsCodeForRegisterTask(context, mobileLocationcode, phone);
        sendSmsCodeForRegisterTask.setOnCountDownListener(onCountDownListener);
        sendSmsCodeForRegisterTask.execute();
    }

    @Override
    public void SendPhoneSmsCodeForLogin(final Context context, String mobileLocationcode, String phone, final String host) {
        // Transport failures show a fixed string resource; replies are handled by their response
        // code.
        new IoTAPIClientFactory().getClient().send(buildApiRequest(phone, mobileLocationcode, host), new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                if (codeView != null) {
                    String message = context.getResources().getString(R.string.alisdk_openaccount_message_18_message);
                    codeView.CheckSmsFail(message);
                }
                ALog.d("OASetCodePresenter", "onFailure() called with: ioTRequest = [" + ioTRequest + "], e = [" + e + "]");
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                ALog.d("OASetCodePresenter", "onResponse() called with: ioTRequest = [" + ioTRequest + "], ioTResponse = [" + ioTResponse + "]");
                // Code 1 is success here; only then is the view told and the countdown restarted,
                // so a failed send does not lock the resend button.
                if (ioTResponse.getCode() == 1) {
                    if (codeView != null) {
                        codeView.CheckSmsSuccess();
                    }
                    CountDownTask.startTimer(context, onCountDownListener);
                } else if (ioTResponse.getCode() == 20152 || ioTResponse.getCode() == 28544 || ioTResponse.getCode() == 7000) {
                    // 这些错误码统一提示验证码发送失败
                    String message = context.getResources().getString(R.string.send_sms_code_failed);
                    if (codeView != null) {
                        codeView.CheckSmsFail(message);
                    }
                } else {
                    if (codeView != null) {
                        codeView.CheckSmsFail(ioTResponse.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 发送邮件重置密码验证码
     *
     * @param context  上下文环境
     * @param mail     邮件地址
     */
    @Override
    public void SendMailSmsCodeForResetPassword(Context context, String mail, String cSession, String nocToken, String sig) {
        SendMailSmsCodeForResetPasswordTask sendMailSmsCodeForResetPasswordTask = new SendMailSmsCodeForResetPasswordTask(context, mail, cSession, nocToken, sig);
        sendMailSmsCodeForResetPasswordTask.setOnCountDownListener(onCountDownListener);
        // A successful send makes no view call; only failure reaches the view, along with any
        // countdown events the task sends to the shared listener.
        sendMailSmsCodeForResetPasswordTask.setOnSendMailResetPasswordListener(new SendMailSmsCodeForResetPasswordTask.OnSendMailResetPasswordListener() {
            @Override
            public void onSuccess(Result<SendEmailResult> result) {

            }

            @Override
            public void onFail(Result<SendEmailResult> result) {
                if (codeView != null) {
                    codeView.SendFailMailResetPassword(result);
                }
            }
        });
        sendMailSmsCodeForResetPasswordTask.execute();
    }

    /**
     * 检测邮箱重置密码验证码
     */
    private void CheckMailSmsCodeForResetPassword(Context context, String mail, String checkcode) {
        CheckEmailSmsCodeForResetPasswordTask checkEmailSmsCodeForResetPasswordTask = new CheckEmailSmsCodeForResetPasswordTask(context, mail, checkcode);
        // The check can report success, failure, or a failure that should also clear the typed
        // code, each sent to its own view method.
        checkEmailSmsCodeForResetPasswordTask.setOnCheckMailResetPasswordListener(new CheckEmailSmsCodeForResetPasswordTask.OnCheckMailResetPasswordListener() {
            @Override
            public void onSuccess(Result<EmailRegisterResult> result) {
                if (codeView != null) {
                    codeView.CheckSuccessMailResetPassword(result);
                }
            }

            @Override
            public void onFail(Result<EmailRegisterResult> result) {
                if (codeView != null) {
                    codeView.CheckFailMailResetPassword(result);
                }
            }

            @Override
            public void onFailClear() {
                if (codeView != null) {
                    codeView.ClearCode();
                }
            }
        });
        checkEmailSmsCodeForResetPasswordTask.execute();
    }

    /**
     * 发送手机重置密码验证码
     */
    @Override
    public void SendPhoneSmsCodeForResetPassword(Context context, String mobileLocationcode, String phone) {

        // As with registration sends, only the countdown listener is attached, so this presenter
        // reports no send result to the view.
        SendPhoneSmsCodeForResetPasswordTask sendPhoneSmsCodeForResetPasswordTask = new SendPhoneSmsCodeForResetPasswordTask(context, mobileLocationcode, phone);
        sendPhoneSmsCodeForResetPasswordTask.setOnCountDownListener(onCountDownListener);
        sendPhoneSmsCodeForResetPasswordTask.execute();
    }

    /**
     * 检测手机重置密码验证码
     */
    private void CheckPhoneSmsCodeForResetPassword(Context context, String cSessionId, String nocToken, String sig, String mobileLocationcode, String phone, String code, String smsToken) {
        // All arguments pass straight through; captcha values and smsToken may be null as read by
        // CheckSmsCode.
        CheckPhoneSmsCodeForResetPasswordTask checkPhoneSmsCodeForResetPasswordTask = new CheckPhoneSmsCodeForResetPasswordTask(context, cSessionId, nocToken, sig, mobileLocationcode, phone, code, smsToken);
        // Three outcomes are mapped to the view: success, failure, and a failure that also clears
        // the typed code.
        checkPhoneSmsCodeForResetPasswordTask.setOnCheckPhoneResetPasswordListener(new CheckPhoneSmsCodeForResetPasswordTask.OnCheckPhoneResetPasswordListener() {
            @Override
            public void onSuccess(Result<CheckSmsCodeForResetPasswordResult> result) {
                if (codeView != null) {
                    codeView.CheckSuccessForResetPassword(result);
                }
            }

            @Override
            public void onFail(Result<CheckSmsCodeForResetPasswordResult> result) {
                if (codeView != null) {
                    codeView.CheckFailForResetPassword(result);
                }
            }

            @Override
            public void OnFailClearCode() {
                if (codeView != null) {
                    codeView.ClearCode();
                }
            }
        });
        checkPhoneSmsCodeForResetPasswordTask.execute();
    }

    /**
     * 解除界面交互
     */
    @Override
    public void clear() {
        // After this, pending callbacks still run and can still show toasts through their context,
        // but they no longer reach the view; the countdown timer started in the constructor is not
        // stopped here.
        codeView = null;
    }

}
