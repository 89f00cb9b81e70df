/*
 * A plain mutable holder for a service entry: identifier, name, method, call type, a required
 * flag, and input and output data. It has no validation and no equality beyond Object's identity.
 */
package com.aliyun.iotx.linkvisual.page.ipc.config.tsl.bean.online;

public class TmpService {

    /**
     * Typed as Object, so input and output data can hold any shape, and callers must check the
     * runtime type before casting.
     */
    public Object outputData;
    public String identifier;
    public Object inputData;
    public String method;
    public String name;
    /**
     * Boolean rather than boolean, so null stays distinct from false when the flag is absent.
     */
    public Boolean required;
    public String callType;

    public String getCallType() {
        return callType;
    }

    public String getIdentifier() {
        return identifier;
    }

    public Object getInputData() {
        return inputData;
    }

    public String getMethod() {
        return method;
    }

    public String getName() {
        return name;
    }

    public Object getOutputData() {
        return outputData;
    }

    public Boolean getRequired() {
        return required;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setInputData(Object inputData) {
        this.inputData = inputData;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOutputData(Object outputData) {
        this.outputData = outputData;
    }

    public void setRequired(Boolean required) {
        this.required = required;
    }

    @Override
    public String toString() {
        // Null fields print as null, and the two data fields print through their own toString.
        return "TmpService{" +
                "outputData=" + outputData +
                ", identifier='" + identifier + '\'' +
                ", inputData=" + inputData +
                ", method='" + method + '\'' +
                ", name='" + name + '\'' +
                ", required=" + required +
                ", callType='" + callType + '\'' +
                '}';
    }
}
