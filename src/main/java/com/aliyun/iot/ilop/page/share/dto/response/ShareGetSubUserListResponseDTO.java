/*
 * Holds a list of sub-users and a total count, with Lombok generating accessors for both public
 * fields.
 */
package com.aliyun.iot.ilop.page.share.dto.response;

import com.aliyun.iot.ilop.page.share.pojo.SubUser;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ShareGetSubUserListResponseDTO {
    public Integer total;

    public List<SubUser> data;
}
