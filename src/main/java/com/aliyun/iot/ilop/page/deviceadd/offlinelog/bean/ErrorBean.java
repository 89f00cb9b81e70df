/*
 * Parcelable holder of an error's codeVer, state, code and errMsg. It is built empty, from all
 * four values, or from a Parcel.
 */
package com.aliyun.iot.ilop.page.deviceadd.offlinelog.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ErrorBean implements Parcelable {
    public String codeVer;// 代码版本号
    public int state;
    public int code;
    public String errMsg;

    /**
     * Fields start as null strings and zero ints until set.
     */
    public ErrorBean() {
    }

    /**
     * Reads codeVer, state, code and errMsg in the exact order writeToParcel writes them; changing
     * one side without the other shifts every later value.
     */
    public ErrorBean(Parcel in) {
        this.codeVer = in.readString();
        this.state = in.readInt();
        this.code = in.readInt();
        this.errMsg = in.readString();
    }

    public ErrorBean(String codeVer, int state, int code, String errMsg) {
        this.codeVer = codeVer;
        this.state = state;
        this.code = code;
        this.errMsg = errMsg;
    }

    public String getCodeVer() {
        return codeVer;
    }

    public void setCodeVer(String codeVer) {
        this.codeVer = codeVer;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    @Override
    public int describeContents() {
        // 0 means nothing in the parcel is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.codeVer);
        dest.writeInt(this.state);
        dest.writeInt(this.code);
        dest.writeString(this.errMsg);
    }

    /**
     * Required by Android to recreate ErrorBean objects and arrays from a Parcel, using the Parcel
     * constructor.
     */
    public static final Creator<ErrorBean> CREATOR = new Creator<ErrorBean>() {
        @Override
        public ErrorBean createFromParcel(Parcel in) {
            return new ErrorBean(in);
        }

        @Override
        public ErrorBean[] newArray(int size) {
            return new ErrorBean[size];
        }
    };
}
