/*
 * A plain holder filled by the bind path: pk and dn come from the request, and iotId and
 * pageRouterUrl from the cloud's answer. toString joins all four.
 */
package com.aliyun.iot.component.bind;

/**
 * A device bound to the account: its iotId, product key, device name and the page that controls it.
 */
public class BindResult {
    public String iotId;
    public String pk;
    public String dn;
    /**
     * Null when the cloud names no page; the panel opener then falls back to a route built from
     * pk.
     */
    public String pageRouterUrl;

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public String getDn() {
        return dn;
    }

    public void setDn(String dn) {
        this.dn = dn;
    }

    public String getPageRouterUrl() {
        return pageRouterUrl;
    }

    public void setPageRouterUrl(String pageRouterUrl) {
        this.pageRouterUrl = pageRouterUrl;
    }

    @Override
    public String toString() {
        return "BindResult{iotId='" + iotId + "', pk='" + pk + "', dn='" + dn + "', pageRouterUrl='" + pageRouterUrl + "'}";
    }
}
