/*
 * Models one row of the provisioning progress list: a Code naming the step, a Status for its
 * state, and a display message. setCode sets the step, puts the status back to INIT and loads that
 * step's text from the application resources. Both setters return the bean so calls can be
 * chained, but setCode must come before setStatus, or the status set first is lost.
 */
package com.aliyun.iot.ilop.page.deviceadd.qrcode.entity;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.ilop.page.device.add.qrcode.R;

public class ProgressStatusItemBean {


    public  enum Status {

        FAILED(-1),
        INIT(0),
        PROGRESSING(1),
        AP_FAIL(2),
        FINSDHED(3);

        /**
         * Numeric form of the state; FAILED (-1) is the only negative value.
         */
        public final int status;

        Status(int i) {
            this.status=i;
        }

        public int getStatus() {
            return status;
        }

    }


    public enum  Code{

        FIND_DEVICE(0x01),
        CONNECTING_DEVICE(0x02),
        CONNECTING_AP(0x03),
        CONNECTING_CLOUD(0x04),
        INSIDE_ACTIVATED(0x05);

        public int code;

        Code(int code) {
            this.code=code;
        }

        public int getCode() {
            return code;
        }

    }


    public Code code;
    public Status status;
    public String message;

    public Code getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Status getStatus() {
        return status;
    }

    public ProgressStatusItemBean setCode(Code code) {
        this.code = code;
        // Any status set earlier is overwritten here, so callers that need a state other than INIT
        // call setStatus after setCode.
        status= Status.INIT;
        // This default is what remains if no case matches; a null code makes the switch throw
        // NullPointerException before this matters.
        int  msgId =R.string.devices_detected;
        switch(code){
            case FIND_DEVICE:
                msgId=R.string.devices_detected;
                break;
            case CONNECTING_AP:

                msgId=R.string.connect_router;
                break;
            case CONNECTING_CLOUD:

                msgId=R.string.connect_cloud;
                break;

            case CONNECTING_DEVICE:
                msgId=R.string.ota_connection_equipment;
                break;

            case INSIDE_ACTIVATED:

                msgId= R.string.inside_activated;

                break;
        }
        // The text is resolved when setCode runs, through the application singleton, so the stored
        // message does not change later.
        message= AApplication.getInstance().getResources().getString(msgId);
        return this;
    }

    public ProgressStatusItemBean setStatus(Status status) {
        this.status = status;
        return this;
    }
}
