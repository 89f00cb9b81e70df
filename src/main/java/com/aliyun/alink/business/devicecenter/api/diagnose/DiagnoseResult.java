package com.aliyun.alink.business.devicecenter.api.diagnose;

/**
 * What a device reports about its failed provisioning: its error code and state, with the code's
 * version, its message and the signature over them (and the kind of secret that signed it).
 */
public class DiagnoseResult {
    public String code;
    public String state;
    public String codeVer;
    public String errMsg;
    public String sign;
    public String signSecretType;

    @Override
    public String toString() {
        return "DiagnoseResult{code=" + code + ", state=" + state + ", codeVer=" + codeVer + ", errMsg=" + errMsg
                + ", signSecretType=" + signSecretType + "}";
    }
}
