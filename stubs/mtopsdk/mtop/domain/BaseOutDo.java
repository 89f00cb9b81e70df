// Stand-in for the mtop gateway SDK's BaseOutDo: the parsed answer of a gateway call ({"api","v","ret","data"}); each
// response class declares its own data field and getData().
package mtopsdk.mtop.domain;

import java.io.Serializable;

public abstract class BaseOutDo implements Serializable {

    public String api;
    public String v;
    public String[] ret;

    public abstract Object getData();

    public String getApi() {
        return api;
    }

    public String getV() {
        return v;
    }

    public String[] getRet() {
        return ret;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public void setV(String v) {
        this.v = v;
    }

    public void setRet(String[] ret) {
        this.ret = ret;
    }
}
