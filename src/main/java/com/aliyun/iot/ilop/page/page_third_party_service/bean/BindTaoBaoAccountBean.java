/*
 * Holds an account id, an account type and a list of linked identity ids in public fields, with
 * getters and setters that pass values through unchanged.
 */
package com.aliyun.iot.ilop.page.page_third_party_service.bean;

import java.util.List;

public class BindTaoBaoAccountBean  {
    public String accountId;
    public String accountType;
    public List<String> linkIdentityIds;

    public String getAccountId() {
        return accountId;
    }

    public String getAccountType() {
        return accountType;
    }

    public List<String> getLinkIdentityIds() {
        return linkIdentityIds;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show through this
     * bean.
     */
    public void setLinkIdentityIds(List<String> linkIdentityIds) {
        this.linkIdentityIds = linkIdentityIds;
    }
}
