package com.aliyun.iot.ilop.page.device.mesh.data;

import java.util.Locale;

/**
 * The result of sending a mesh scene to a device (code 200: sent); posted on the event bus with code 200 when
 * the sending is done and the scene page may close.
 */
public class SendResultBean {
    private int code;
    private String iotId;
    private String nickName;
    private String mac;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * A Bluetooth address as shown: upper case, in pairs joined by colons ("a1b2c3d4e5f6" gives
     * "A1:B2:C3:D4:E5:F6"); none gives "".
     */
    public static String getMac(String mac) {
        if (mac == null) {
            return "";
        }
        String digits = mac.replace(":", "").replace("-", "").toUpperCase(Locale.ROOT);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < digits.length(); i += 2) {
            if (shown.length() > 0) {
                shown.append(':');
            }
            shown.append(digits, i, Math.min(i + 2, digits.length()));
        }
        return shown.toString();
    }
}
