/*
 * Turns provisioning and binding error codes into user-facing strings loaded from the
 * application's string resources. Codes come either bare or as "main+sub", where the part after
 * the first '+' is a sub-code; the methods split on that '+' and pick a message through ordered
 * equals checks or a switch. The message methods fall back on errorCodeIsInNumericalInterval to
 * cover whole ranges of sub-codes, such as 257–277 or 50432–50443. No state is held, every method
 * is static, and the message methods read resources through AApplication.getInstance(), so they
 * need that instance to exist.
 */
package com.aliyun.iot.ilop.page;

import android.text.TextUtils;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.component.bind.ErrorCodes;
import com.aliyun.iot.ilop.page.device.add.qrcode.R;
import com.linkkit.tools.utils.StringUtils;

/**
 * 错误码工具
 */

public class ErrorCodeUtils {
    /**
     * Log tag used by the debug lines in errorCodeToMessage.
     */
    public static final String TAG = "ErrorCode";

    /**
     * 配网失败
     */
    public static String diagnosticErrorCodeToMessage(String errorCode) {
        // Maps a bare code, with no '+' splitting, to a message; the after-sales contact text is
        // the fallback when nothing matches. errorCode must be non-null because equals is called
        // on it directly.
        String errorMsg = AApplication.getInstance().getString(R.string.deviceadd_contact_aftersales);

        // Branches are tried in order and only the first match sets errorMsg; every explicit
        // branch tests 5xxxx codes, so the 257–277 range check at the end only sees codes that
        // none of them matched.
        if (errorCode.equals("50272") ||
                errorCode.equals("50176") ||
                errorCode.equals("50208")) { // 配网失败
            errorMsg = AApplication.getInstance().getString(R.string.deviceadd_error_add_fail);
        } else if (errorCode.equals("50273")) { // 手机连接设备热点超时
            errorMsg = AApplication.getInstance().getString(R.string.deviceadd_error_conn_phone_timeout);
        } else if (errorCode.equals("50274")) { // 设备连接路由器超时
            errorMsg = AApplication.getInstance().getString(R.string.deviceadd_error_conn_wifi_timeout);
        } else if (errorCode.equals("50276") ||
                errorCode.equals("50277") ||
                errorCode.equals("50435") ||
                errorCode.equals("50275") ||
                errorCode.equals("50438") ||
                errorCode.equals("50441") ||
                errorCode.equals("50442") ||
                errorCode.equals("50443")) { // 设备配网网络阶段工作异常
            errorMsg = AApplication.getInstance().getString(R.string.deviceadd_work_error);
        } else if (errorCode.equals("50278")) { // 设备切换到发现模式失败
            errorMsg = AApplication.getInstance().getString(R.string.deviceadd_error_switch_fail);
        } else if (errorCode.equals("50400")) {
            // 50400 and 50401 build multi-line messages by joining several resources with "\n",
            // and both share the signal and router-distance lines.
            errorMsg = AApplication.getInstance().getString(R.string.deviceadd_error_no_wifi)
                    + "\n" + AApplication.getInstance().getString(R.string.deviceadd_error_signal_error)
                    + "\n" + AApplication.getInstance().getString(R.string.deviceadd_error_router_device_far)
                    + "\n" + AApplication.getInstance().getString(R.string.deviceadd_error_wifi_currect);
        } else if (errorCode.equals("50401")) {
            errorMsg = AApplication.getInstance().getString(R.string.deviceadd_error_wifi_fail_problem)
                    + "\n" + AApplication.getInstance().getString(R.string.deviceadd_error_signal_error)
                    + "\n" + AApplication.getInstance().getString(R.string.deviceadd_error_router_device_far);
        } else if (errorCode.equals("50403")) {
            errorMsg = AApplication.getInstance().getString(R.string.deviceadd_error_router_setting);
        } else if (errorCode.equals("50404")) {
            errorMsg = AApplication.getInstance().getString(R.string.deviceadd_error_worke_error);
        } else if (errorCode.equals("50439") ||
                errorCode.equals("50432") ||
                errorCode.equals("50436")) {
            errorMsg = AApplication.getInstance().getString(R.string.deviceadd_error_initializate_fail);
        } else if (errorCode.equals("50433")) {
            errorMsg = AApplication.getInstance().getString(R.string.deviceadd_error_domain_error);
        } else if (errorCode.equals("50434") ||
                errorCode.equals("50437") ||
                errorCode.equals("50440")) {
            errorMsg = AApplication.getInstance().getString(R.string.deviceadd_error_wifi_error);
        } else if (errorCode.equals("50402")) {
            errorMsg = AApplication.getInstance().getString(R.string.deviceadd_error_wifi_password_error);
        } else if (errorCodeIsInNumericalInterval(errorCode, "257", "277")) {
            errorMsg = AApplication.getInstance().getString(R.string.provision_fail_reason_connect_ap_fail);
        } else {
            // Overwriting errorCode with the shared fail code marks "no match", so the suffix step
            // below appends nothing and the after-sales text is returned alone.
            errorCode = ErrorCodes.ERROR_FAIL_CODE;
        }
        // For a matched code, the raw code is added on a new line after the error-code label. For
        // example, "50402" yields the password-error text, "\n", the label, then "50402".
        if (!TextUtils.isEmpty(errorCode) && !errorCode.equals(ErrorCodes.ERROR_FAIL_CODE)) {
            errorMsg = errorMsg + "\n" + AApplication.getInstance().getString(R.string.native_device_error_code) + errorCode;
        }
        return errorMsg;
    }

    /**
     * 判断错误码是否在数字区间内
     */
    public static boolean errorCodeIsInNumericalInterval(String errorCode, String startStr, String endStr) {
        // Returns false when any of the three strings is null or empty, since TextUtils.isEmpty
        // covers both; otherwise all three are converted with StringUtils.getIntFromString and
        // compared.
        if (!TextUtils.isEmpty(errorCode)) {
            if (!TextUtils.isEmpty(startStr) && !TextUtils.isEmpty(endStr)) {
                int startCodeInt = StringUtils.getIntFromString(startStr);
                int endCodeInt = StringUtils.getIntFromString(endStr);
                int errorCodeInt = StringUtils.getIntFromString(errorCode);
                // Both bounds count as inside, so with "50432" and "50443" each end matches.
                // Argument order matters: a start above the end never matches anything.
                if (errorCodeInt >= startCodeInt && errorCodeInt <= endCodeInt) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取错误信息
     */
    public static String errorCodeToMessage(String errorCode) {
        // Passes true for isNeedShowRetry, so an unknown main code gets the system-failure text
        // instead of an empty string.
        return errorCodeToMessage(errorCode, true);
    }

    /**
     * 根据"+"后的子错误码获取错误的可能原因
     */
    public static String errorCodeToPossibleReason(String errorCode) {
        // Returns "" for null or empty input, and also when there is no '+' or nothing follows it.
        // A code without a sub-code therefore gets an empty reason rather than the generic one.
        if (TextUtils.isEmpty(errorCode)) {
            return "";
        }

        String subCode = null;
        if (errorCode.contains("+")) {
            // Everything after the first '+' is kept, so "101607+268" gives "268". The main code
            // before the '+' plays no part here, unlike in errorCodeToMessage.
            subCode = errorCode.substring(errorCode.indexOf("+") + 1);
        }

        if (TextUtils.isEmpty(subCode)) {
            return "";
        }

        // Fallback resource used when no case matches and the range test under default also fails,
        // e.g. "101607+99".
        int errorMsgId = R.string.deviceadd_diagnosisfailed;

        // subCode is non-empty at this point, so the string switch cannot receive null.
        switch (subCode) {
            case "61702":
                errorMsgId = R.string.add_ble_device_failed_reason_not_device_scanned_desc;
                break;
            case "61601":
                errorMsgId = R.string.add_ble_device_failed_reason_connect_failed_desc;
                break;
            case "61607":
                errorMsgId = R.string.add_ble_device_failed_reason_connect_exception_desc;
                break;
            case "61603":
            case "61605":
                // 上报服务端鉴权失败
                errorMsgId = R.string.add_ble_device_failed_reason_connnect_auth_failed_cloud_desc;
                break;
            case "61703":
                errorMsgId = R.string.add_ble_device_failed_reason_connnect_auth_failed_device_desc;
                break;

            // 配网相关
            case "61710":
            case "61709":
            case "50400":
            case "50401":
            case "50403":
                errorMsgId = R.string.add_ble_device_failed_reason_not_router_scanned_desc;
                break;

            // https认证相关
            case "50434":
            // 50434, 50437 and 50438 also fall inside the range tested under default, which maps
            // to this same resource.
            case "50437":
            case "50438":
                errorMsgId = R.string.add_ble_device_failed_reason_http_auth_timeout_desc;
                break;


            // ap流程相关
            case "257":
            case "260":
            case "261":
            case "263":
            case "269":
            case "270":
            case "271":
            case "275":
            case "276":
                // Together the ap groups list every value from 257 to 277 exactly once, across
                // five resources, so no code in that range reaches default.
                errorMsgId = R.string.provision_fail_reason_connect_ap_fail_opt_reset1;
                break;

            case "258":
            case "259":
            case "267":
                errorMsgId = R.string.provision_fail_reason_connect_ap_fail_opt_reboot;
                break;

            case "268":
                errorMsgId = R.string.provision_fail_reason_connect_ap_fail_opt_reset2;
                break;

            case "262":
            case "264":
            case "265":
            case "266":
            case "273":
            case "274":
                errorMsgId = R.string.provision_fail_reason_connect_ap_fail_opt_pwd;
                break;
            case "272":
            case "277":
                errorMsgId = R.string.provision_fail_reason_connect_ap_fail_opt_reboot2;
                break;

            // 未命中的，按https认证相关错误码范围判断
            default:
                // Only codes that reach default are tested here. For example, "50439" or "50441"
                // map to the https-auth resource, while anything outside 50432–50443 keeps the
                // diagnosis-failed text.
                if (errorCodeIsInNumericalInterval(subCode, "50432", "50443")) {
                    errorMsgId = R.string.add_ble_device_failed_reason_http_auth_timeout_desc;
                }
                break;
        }

        // Once a sub-code exists, some resource string is always returned; no path past the
        // earlier checks returns "".
        return AApplication.getInstance().getString(errorMsgId);
    }

    /**
     * 是否为离线ota
     */
    public static boolean isOfflineOTA(String errorCode){
        // Null or empty codes return false.
        if(TextUtils.isEmpty(errorCode)) {
            return false;
        }
        // Only the part after the first '+' is tested, or the whole string when there is no '+'.
        // It must equal one of these codes exactly.
        String subCode = errorCode.substring(errorCode.indexOf("+") + 1);
        // "101607+258" returns true but "101607+262" returns false, although both lie in 257–277,
        // because only the listed codes count. "abc+" yields an empty sub-code and returns false.
        return subCode.equals("61709")
                // 配网相关
                || subCode.equals("50400")
                || subCode.equals("50403")
                // ap流程相关
                || subCode.equals("257")
                || subCode.equals("258")
                || subCode.equals("259")
                || subCode.equals("260")
                || subCode.equals("261")
                || subCode.equals("263")
                || subCode.equals("267")
                || subCode.equals("269")
                || subCode.equals("270")
                || subCode.equals("271")
                || subCode.equals("275")
                || subCode.equals("276");
    }

    /**
     * Main lookup keyed on both parts of "main+sub": the main code picks a family and the sub-code
     * narrows it. isNeedShowRetry sets the starting text, which is the retry prompt when true and
     * "" when false. The 101616 and 101618 families keep that starting text when no sub-code
     * matches, and unknown main codes get the system-failure text only when isNeedShowRetry is
     * true. A null or empty code returns the starting text unchanged.
     */
    public static String errorCodeToMessage(String errorCode, boolean isNeedShowRetry) {
        ALog.d(TAG, "errorCodeToMessage errorCode:" + errorCode);
        String errorMsg = isNeedShowRetry ? AApplication.getInstance().getString(R.string.deviceadd_error_retry_noretry) : "";
        if (!TextUtils.isEmpty(errorCode)) {
            // Without a '+', the whole string is the main code and subCode stays "", so no
            // sub-code test can match. For example, "101607" alone gives the provision-timeout
            // text.
            String code = errorCode;
            String subCode = "";
            if (errorCode.contains("+")) {
                code = errorCode.substring(0, errorCode.indexOf("+"));
                subCode = errorCode.substring(errorCode.indexOf("+") + 1);
            }

            // The already-bound check runs before any main-code test, so "4106+2064" and
            // "101618+28612" both show the already-bound text whatever their main code is.
            if ("2064".equalsIgnoreCase(subCode) ||
                    "28612".equalsIgnoreCase(subCode)) { // 设备已经被绑定
                errorMsg = AApplication.getInstance().getString(R.string.key_the_device_has_been_bound);
            } else if ("101600".equalsIgnoreCase(code)
                    || "101603".equalsIgnoreCase(code) ||
                    "101604".equalsIgnoreCase(code)) {
                // These three main codes ignore the sub-code and always show the retry prompt,
                // even when isNeedShowRetry is false.
                errorMsg = AApplication.getInstance().getString(R.string.deviceadd_error_retry_noretry);
            } else if ("101601".equalsIgnoreCase(code)) { //手机错误，拆分子错误码
                // Setting the family default first means an unlisted sub-code still gets the retry
                // prompt, whatever isNeedShowRetry is.
                errorMsg = AApplication.getInstance().getString(R.string.deviceadd_error_retry_noretry);
                if ("60101".equalsIgnoreCase(subCode)) {
                    errorMsg = AApplication.getInstance().getString(R.string.deviceadd_no_support_currentnetwork);
                } else if ("60102".equalsIgnoreCase(subCode)) {
                    errorMsg = AApplication.getInstance().getString(R.string.deviceadd_error_wifi_is_off_noretry);
                } else if ("60103".equalsIgnoreCase(subCode)) {
                    errorMsg = AApplication.getInstance().getString(R.string.deviceadd_error_gprs_not_ready);
                } else if ("60104".equalsIgnoreCase(subCode)) {
                    errorMsg = AApplication.getInstance().getString(R.string.deviceadd_error_phone_ap_is_off_noretry);
                }
            } else if ("101607".equalsIgnoreCase(code) || "101617".equalsIgnoreCase(code)) { //设备错误，拆分子错误码
                // Provision-timeout is the default for both main codes, and the sub-code checks
                // then override it. For example, "101607+263" fails the 617xx tests and the
                // 50432–50443 range, then lands in the 257–277 range.
                errorMsg = AApplication.getInstance().getString(R.string.deviceadd_error_provision_timeout_noretry);
                if ("61701".equalsIgnoreCase(subCode)) {
                    errorMsg = AApplication.getInstance().getString(R.string.deviceadd_error_no_device_ap_found_noretry);
                } else if ("61702".equalsIgnoreCase(subCode)) {
                    errorMsg = AApplication.getInstance().getString(R.string.add_ble_device_failed_reason_not_device_scanned);
                } else if ("61703".equalsIgnoreCase(subCode)) {
                    errorMsg = AApplication.getInstance().getString(R.string.add_ble_device_failed_reason_connnect_auth_failed_device);
                } else if ("61704".equalsIgnoreCase(subCode)) {
                    errorMsg = AApplication.getInstance().getString(R.string.deviceadd_error_bt_device_get_device_info_fail_noretry);
                } else if ("61705".equalsIgnoreCase(subCode)) {
                    errorMsg = AApplication.getInstance().getString(R.string.deviceadd_error_no_device_connect_to_phone_ap_noretry);
                } else if ("61710".equalsIgnoreCase(subCode)){
                    errorMsg = AApplication.getInstance().getString(R.string.add_ble_device_failed_reason_send_ssid_no_response_received);
                } else if ("61709".equalsIgnoreCase(subCode)){
                    errorMsg = AApplication.getInstance().getString(R.string.add_ble_device_failed_reason_received_ssid_cloud_connection_failed);
                } else if(errorCodeIsInNumericalInterval(subCode,"50432", "50443")) {
                    errorMsg = AApplication.getInstance().getString(R.string.add_ble_device_failed_reason_mqtt_connect_timeout);
                } else if (errorCodeIsInNumericalInterval(subCode, "257", "277")) {
                    // 257-277 的配网失败统一提示为一个错误
                    errorMsg = AApplication.getInstance().getString(R.string.provision_fail_reason_connect_ap_fail);
                }
            } else if ("101609".equalsIgnoreCase(code)) {
                errorMsg = AApplication.getInstance().getString(R.string.deviceadd_error_net_request_fail_noretry);
            } else if ("101616".equalsIgnoreCase(code)) { //蓝牙错误
                // This family sets no default, so an unlisted sub-code such as "61604" leaves the
                // starting text, either the retry prompt or "".
                if ("61601".equalsIgnoreCase(subCode)) {
                    errorMsg = AApplication.getInstance().getString(R.string.add_ble_device_failed_reason_connect_failed);
                } else if ("61602".equalsIgnoreCase(subCode)) {
                    errorMsg = AApplication.getInstance().getString(R.string.deviceadd_error_wifi_unstable_noretry);
                } else if ("61603".equalsIgnoreCase(subCode)) {
                    // 上报服务端鉴权失败
                    errorMsg = AApplication.getInstance().getString(R.string.add_ble_device_failed_reason_connnect_auth_failed_cloud);
                } else if ("61605".equalsIgnoreCase(subCode)) {
                    errorMsg = AApplication.getInstance().getString(R.string.add_ble_device_failed_reason_get_deviceInfo_failed);
                } else if ("61607".equalsIgnoreCase(subCode)) {
                    errorMsg = AApplication.getInstance().getString(R.string.add_ble_device_failed_reason_connnect_ble_disconnect);
                }
            } else if ("101618".equalsIgnoreCase(code)) {
                //设备侧错误
                if (subCode.equals("50272") ||
                        subCode.equals("50176") ||
                        subCode.equals("50208")) { // 配网失败
                    errorMsg = AApplication.getInstance().getString(R.string.deviceadd_error_add_fail);
                } else if (subCode.equals("50273")) { // 手机连接设备热点超时
                    errorMsg = AApplication.getInstance().getString(R.string.deviceadd_error_conn_phone_timeout);
                } else if (subCode.equals("50274")) { // 设备连接路由器超时
                    errorMsg = AApplication.getInstance().getString(R.string.deviceadd_error_conn_wifi_timeout);
                } else if (subCode.equals("50276") ||
                        subCode.equals("50277") ||
                        subCode.equals("50435") ||
                        subCode.equals("50275") ||
                        subCode.equals("50441") ||
                        subCode.equals("50442") ||
                        subCode.equals("50443")) { // 设备配网网络阶段工作异常
                    errorMsg = AApplication.getInstance().getString(R.string.deviceadd_work_error);
                } else if (subCode.equals("50278")) { // 设备切换到发现模式失败
                    errorMsg = AApplication.getInstance().getString(R.string.deviceadd_error_switch_fail);
                } else if (subCode.equals("50400")) {
                    //未检测到路由器
                    errorMsg = AApplication.getInstance().getString(R.string.add_ble_device_failed_reason_not_router_scanned);
                } else if (subCode.equals("50401")) {
                    //路由器信号太弱
                    errorMsg = AApplication.getInstance().getString(R.string.add_ble_device_failed_reason_weak_router_signal);
                } else if (subCode.equals("50403")) {
                    //连接路由器失败
                    errorMsg = AApplication.getInstance().getString(R.string.add_ble_device_failed_reason_connect_router_failed);
                } else if (subCode.equals("50404")) {
                    errorMsg = AApplication.getInstance().getString(R.string.deviceadd_error_worke_error);
                } else if (subCode.equals("50439") ||
                        subCode.equals("50432") ||
                        subCode.equals("50436")) {
                    errorMsg = AApplication.getInstance().getString(R.string.deviceadd_error_initializate_fail);
                } else if (subCode.equals("50433")) {
                    errorMsg = AApplication.getInstance().getString(R.string.deviceadd_error_domain_error);
                } else if (subCode.equals("50440")) {
                    errorMsg = AApplication.getInstance().getString(R.string.deviceadd_error_wifi_error);
                } else if (subCode.equals("50402")) {
                    errorMsg = AApplication.getInstance().getString(R.string.deviceadd_error_wifi_password_error);
                } else if (subCode.equals("50434")) {
                    errorMsg = AApplication.getInstance().getString(R.string.add_ble_device_failed_reason_http_auth_timeout);
                } else if (subCode.equals("50437")) {
                    errorMsg = AApplication.getInstance().getString(R.string.add_ble_device_failed_reason_mqtt_connect_timeout);
                } else if (subCode.equals("50438")) {
                    errorMsg = AApplication.getInstance().getString(R.string.add_ble_device_failed_reason_mqtt_auth_failed);
                }
                else if ("61709".equalsIgnoreCase(subCode)){
                    errorMsg = AApplication.getInstance().getString(R.string.add_ble_device_failed_reason_received_ssid_cloud_connection_failed);
                }
                else if(errorCodeIsInNumericalInterval(subCode,"50432", "50443")) {
                    errorMsg = AApplication.getInstance().getString(R.string.add_ble_device_failed_reason_mqtt_connect_timeout);
                }
                else if (errorCodeIsInNumericalInterval(subCode, "257", "277")) {
                    // 257-277 的配网失败统一提示为一个错误
                    errorMsg = AApplication.getInstance().getString(R.string.provision_fail_reason_connect_ap_fail);
                }
            } else if ("999304".equalsIgnoreCase(code)) {//配网超时，无需重试
                // Shown whatever the sub-code and whatever isNeedShowRetry is.
                errorMsg = AApplication.getInstance().getString(R.string.deviceadd_error_provision_timeout_noretry);
            } else if ("999102".equalsIgnoreCase(code) || "999308".equals(code)) {
                errorMsg = AApplication.getInstance().getString(R.string.deviceadd_error_system_fail);
            } else if ("999103".equals(code)) {
                // Returns an empty message even when isNeedShowRetry is true.
                ALog.d(TAG, "api error");//静默处理
                errorMsg = "";
            } else if ("4106".equalsIgnoreCase(code)) { // 4106,设备已经被他人绑定
                // Matched on the main code only; "4106+2064" already took the already-bound branch
                // above.
                errorMsg = AApplication.getInstance().getString(R.string.retryBind_withBindedOthers);
            } else if (isNeedShowRetry) { // 兜底提示，其他错误
                // Unknown main codes end up here. With isNeedShowRetry false the message stays "",
                // so errorCodeToMessage("123", false) returns "".
                errorMsg = AApplication.getInstance().getString(R.string.deviceadd_error_system_fail);
            }
            // Logs the split parts and the chosen text for every non-empty input.
            ALog.d(TAG, "errorCodeToMessage code:" + code + " subCode:" + subCode +" errorMsg:" + errorMsg);
        }
        return errorMsg;
    }

}
