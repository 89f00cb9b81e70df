/*
 * Plain data holder for one country or area entry: a display name, a code, a domain abbreviation,
 * an ISO code, a pinyin string and a hot flag, each readable as a public field or through an
 * accessor.
 */
package com.aliyun.iot.bean;

public class CountryBean {

    public String area_name;
    public String code;
    public String domain_abbreviation;
    public boolean hot;
    public String iso_code;
    public String pinyin;


    /**
     * Accessor names keep the underscore field names, for example getArea_name returns area_name.
     * The fields are public, so callers can also read or set them directly.
     */
    public String getArea_name() {
        return area_name;
    }

    public String getCode() {
        return code;
    }

    public String getDomain_abbreviation() {
        return domain_abbreviation;
    }

    public String getIso_code() {
        return iso_code;
    }

    public String getPinyin() {
        return pinyin;
    }

    public boolean isHot() {
        return hot;
    }

    public void setArea_name(String area_name) {
        this.area_name = area_name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDomain_abbreviation(String domain_abbreviation) {
        this.domain_abbreviation = domain_abbreviation;
    }

    public void setHot(boolean hot) {
        this.hot = hot;
    }

    public void setIso_code(String iso_code) {
        this.iso_code = iso_code;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }
}
