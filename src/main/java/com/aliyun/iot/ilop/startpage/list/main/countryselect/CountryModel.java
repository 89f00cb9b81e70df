/*
 * Holds one row of the country picker: display name, area code, domain abbreviation, sort key,
 * section key and check-mark flag, as plain public fields with getters and setters and no
 * validation.
 */
package com.aliyun.iot.ilop.startpage.list.main.countryselect;

public class CountryModel {
    public String AreaCode;            //区域编码
    public String ComparatorFiled;     //排序的字符 参考拼音
    public String CountryName;         //国家或地区名称
    public String DomainAbbreviation;  //国家或地区缩写
    /**
     * Rows whose value equals the previous row's share one section header; the pinned hot entries
     * all use ".".
     */
    public String NameSort;            //排序
    /**
     * Shown as the check mark next to the row.
     */
    public boolean isSelected;         //选中与否标志

    public String getAreaCode() {
        return AreaCode;
    }

    public void setAreaCode(String areaCode) {
        AreaCode = areaCode;
    }

    public String getComparatorFiled() {
        return ComparatorFiled;
    }

    public void setComparatorFiled(String comparatorFiled) {
        ComparatorFiled = comparatorFiled;
    }

    public String getCountryName() {
        return CountryName;
    }

    public void setCountryName(String countryName) {
        CountryName = countryName;
    }

    public String getDomainAbbreviation() {
        return DomainAbbreviation;
    }

    public void setDomainAbbreviation(String domainAbbreviation) {
        DomainAbbreviation = domainAbbreviation;
    }

    public String getNameSort() {
        return NameSort;
    }

    public void setNameSort(String nameSort) {
        NameSort = nameSort;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

}
