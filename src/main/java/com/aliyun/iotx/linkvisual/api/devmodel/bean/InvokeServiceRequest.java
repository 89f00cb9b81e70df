/*
 * Mutable bean holding a call type, an identifier, an iotId and arguments, each stored and read
 * back through plain accessors.
 */
package com.aliyun.iotx.linkvisual.api.devmodel.bean;

public class InvokeServiceRequest {

    /**
     * Candidate values for callType; setCallType accepts any string and checks nothing against
     * these.
     */
    public static final String CALL_TYPE_ASYNC = "async";
    public static final String CALL_TYPE_SYNC = "sync";

    public String callType;
    public String identifier;
    public String iotId;

    /**
     * Typed as Object, so any value, including null, is stored as given.
     */
    public Object args;

    public InvokeServiceRequest() {
    }

    public Object getArgs() {
        return args;
    }

    public String getCallType() {
        return callType;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getIotId() {
        return iotId;
    }

    public void setArgs(Object args) {
        this.args = args;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }
}
