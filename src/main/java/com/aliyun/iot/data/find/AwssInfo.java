package com.aliyun.iot.data.find;

import java.io.Serializable;

/**
 * One way of adding a product to the network (its strategy, such as "ble config" or "phone ap"),
 * with the guide and help texts and pictures the pages show for it.
 */
public class AwssInfo implements Serializable {
    public String strategy;
    public int order;
    public String api;
    public String AlertMessage;
    public String buttonCopywriting;
    public String dnCopywriting;
    public String dnGuideTitle;
    public String dnGuideCopyWriting;
    public String dnGuideIcon;
    public String dnGuideGifIcon;
    public String helpTitle;
    public String helpCopywriting;
    public String helpIcon;
}
