/*
 * Public mutable fields describing one group update: type, group id, creation type and name.
 */
package com.aliyun.iot.ilop.page.device.group.data;

public class UpdateGroupMessage {
    public String type;

    public String groupId;
    public String createType;

    public String name;
}
