/*
 * Pairs an OTA error code with an optional data object and formats both for logs. toCodeString
 * maps each listed code to a name and any other code to "unknown code[n]".
 */
package com.aliyun.iot.breeze.ota;

import com.aliyun.iot.breeze.ota.api.ILinkOTABusiness;

public class OtaError implements ILinkOTABusiness.IOtaError {
    public int mCode;
    public Object mData;
    public static String toCodeString(int code) {
        // Default kept for unlisted codes, so 601 gives "unknown code[601]".
        String str = "unknown code[" + code + "]";
        switch (code) {
            case 0:
                str = "NO_ERROR";
                break;

            case 600:
                str = "ERROR_MTOP_FAILED";
                break;

            case 603:
                str = "ERROR_DOWNLOAD_ERR";
                break;

            case 604:
                str = "ERROR_DOWNLOAD_TIMEOUT";
                break;

            case 602:
                str = "ERROR_DEVICE_TIMEOUT";
                break;

            case 605:
                str = "ERROR_TRANSMIT";
                break;

            case 606:
                str = "ERROR_DEVICE_UPGRADE";
                break;
            case 610:
                str = "ERROR_DEVICE_PARAM_INVALID";
                break;

            case 613:
                str = "ERROR_OTA_IS_GOING";
                break;

            case 612:
                str = "ERROR_OTA_NOT_SUPPORTED";
                break;

            case 611:
                str = "CHANNEL_NOT_EXIST";
                break;

            case 614:
                str = "ERROR_DEVICE_NOT_BIND";
                break;
            default:
                break;

        }
        return str;
    }

    public OtaError(int code, Object data) {
        this.mCode = code;
        mData = data;
    }

    @Override
    public int getCode() {
        return mCode;
    }

    @Override
    public Object getData() {
        return mData;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("code:");
        sb.append(toCodeString(mCode));
        sb.append(" data:");
        String data = "";
        // Null data leaves the data part empty: code 603 with data "timeout" gives
        // "code:ERROR_DOWNLOAD_ERR data:String[timeout]", and with null data
        // "code:ERROR_DOWNLOAD_ERR data:".
        if (mData != null) {
            data = mData.getClass().getSimpleName() + "[" + mData + "]";
        }
        sb.append(data);
        return sb.toString();
    }

}
