// Stand-in for the mtop gateway SDK's MtopResponse: what the gateway answered. ret "CODE::message" gives the code and
// message; SUCCESS is an API success, FAIL_SYS_* a system error (sessions: FAIL_SYS_SESSION_EXPIRED), anything else a
// business error; ANDROID_SYS_* codes are made here when the gateway can't be reached or answers no JSON.
package mtopsdk.mtop.domain;

import org.json.JSONObject;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Holds one gateway answer and classes its retCode by string: FAIL_SYS_ marks a server error and
 * ANDROID_SYS_ an SDK error, and either one counts as a system error.
 */
public class MtopResponse implements Serializable {

    public static final String SUCCESS = "SUCCESS";
    public static final String NETWORK_ERROR = "ANDROID_SYS_NETWORK_ERROR";
    public static final String PARSE_ERROR = "ANDROID_SYS_JSONDATA_PARSE_ERROR";

    private String api;
    private String v;
    private String retCode;
    private String retMsg;
    private int responseCode;
    private byte[] bytedata;
    private transient JSONObject dataJsonObject;
    private Map<String, List<String>> headerFields;

    public MtopResponse() {
    }

    public MtopResponse(String api, String v, String retCode, String retMsg) {
        this.api = api;
        this.v = v;
        this.retCode = retCode;
        this.retMsg = retMsg;
    }

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public String getV() {
        return v;
    }

    public void setV(String v) {
        this.v = v;
    }

    public String getRetCode() {
        return retCode;
    }

    public void setRetCode(String retCode) {
        this.retCode = retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public void setRetMsg(String retMsg) {
        this.retMsg = retMsg;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public byte[] getBytedata() {
        // A null body comes back as an empty array, while toString prints null for it.
        return bytedata == null ? new byte[0] : bytedata;
    }

    public void setBytedata(byte[] bytedata) {
        this.bytedata = bytedata;
    }

    public JSONObject getDataJsonObject() {
        return dataJsonObject;
    }

    public void setDataJsonObject(JSONObject dataJsonObject) {
        this.dataJsonObject = dataJsonObject;
    }

    public Map<String, List<String>> getHeaderFields() {
        return headerFields;
    }

    public void setHeaderFields(Map<String, List<String>> headerFields) {
        this.headerFields = headerFields;
    }

    public boolean isApiSuccess() {
        return SUCCESS.equals(retCode);
    }

    /**
     * Two codes count as an invalid session.
     */
    public boolean isSessionInvalid() {
        return "FAIL_SYS_SESSION_EXPIRED".equals(retCode) || "ERR_SID_INVALID".equals(retCode);
    }

    public boolean isMtopServerError() {
        return retCode != null && retCode.startsWith("FAIL_SYS_");
    }

    public boolean isMtopSdkError() {
        return retCode != null && retCode.startsWith("ANDROID_SYS_");
    }

    public boolean isNetworkError() {
        return NETWORK_ERROR.equals(retCode);
    }

    public boolean isSystemError() {
        return isMtopServerError() || isMtopSdkError();
    }

    @Override
    public String toString() {
        return "MtopResponse[api=" + api + ", v=" + v + ", retCode=" + retCode + ", retMsg=" + retMsg
                + ", responseCode=" + responseCode + ", bytedata="
                + (bytedata == null ? null : new String(bytedata, StandardCharsets.UTF_8)) + "]";
    }
}
