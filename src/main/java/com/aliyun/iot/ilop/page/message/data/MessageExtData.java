/*
 * Extra fields nested in device and notify message items. All are strings except the int
 * categoryId.
 */
package com.aliyun.iot.ilop.page.message.data;

public class MessageExtData {


     public  String iotId;
     public  String icon;
     public  String nickName;
     public  String productName;
     public String status;
     public int categoryId;


}
