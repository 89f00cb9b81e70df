/*
 * Public mutable result of a group update: group id, name, success and error lists, numeric type.
 */
package com.aliyun.iot.ilop.page.device.group.data;

import java.util.List;

public class UpdateGroupResult {
    public String groupId;
    public String name;

    public List<String> successList;
    public List<String> errorInfo;

    public int type;
}
