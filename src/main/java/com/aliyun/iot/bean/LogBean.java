/*
 * Log entry that captures a tag, a debug type and a message, and stamps the creation time as text
 * when constructed. Its device getters read android.os.Build on every call instead of the matching
 * fields, and toString renders one newline-terminated log line.
 */
package com.aliyun.iot.bean;

import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogBean {
    public String message;

    public String tag;

    public String deviceID;

    public String time;
    public long timeStamp;
    public String debugType;

    public String brand;
    public String model;
    public String version;
    public String telmodel;

    public LogBean(String tag, String debugType, String message) {
        this.debugType = debugType;
        this.message = message;
        this.tag = tag;
        time = generateTime();

    }

    /**
     * Formats the current clock to millisecond precision with the pattern yyyy-MM-dd HH:mm:ss.SSS.
     * The constructor calls it once, so time records when the entry was created, not when it is
     * printed.
     */
    public String generateTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String strDate = formatter.format(curDate);
        return strDate;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Returns the current clock on every call. The timeStamp field stored by setTimeStamp is never
     * read here.
     */
    public long getTimeStamp() {
        return System.currentTimeMillis();
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getDebugType() {
        return debugType;
    }

    public void setDebugType(String debugType) {
        this.debugType = debugType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    /**
     * getBrand, getTelmodel and getVersion read android.os.Build, and getModel returns the
     * constant "Android". Values passed to their setters are therefore never returned by these
     * getters.
     */
    public String getBrand() {
        return Build.BRAND;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    //    手机型号/模块
    public String getTelmodel() {
        return Build.MODEL;
    }

    public void setTelmodel(String telmodel) {
        this.telmodel = telmodel;
    }

    //    app型号/模块
    public String getModel() {
        return "Android";
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getVersion() {
        return Build.VERSION.RELEASE;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // Builds the time, two spaces, deviceID, a space, then debugType/tag:message and a
        // newline. If deviceID was never set, it prints as null.
        return getTime() + "  " + getDeviceID() + " " + getDebugType() + "/" + getTag() + ":" + getMessage() + "\n";
    }
}
