/*
 * Plain holder for one tab: an int id, a title, a message count and a selected flag.
 */
package com.aliyun.iot.ilop.page.message.data;

public class IndicatorTabData {

    public int tabID;

    public String tabTitle;

    public int tabMessageNum;

    public boolean isSelected;

}
