package com.aliyun.iot.ilop.page.share.dto.response;

import com.aliyun.iot.ilop.page.share.pojo.ShareDevice;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * A page of the devices an account owns or was given: the total, and the devices of the page.
 */
@Getter
@Setter
public class ShareGetListByAccountResponseDTO {
    public Integer total;
    public Integer pageNo;
    public Integer pageSize;
    public List<ShareDevice> data;
}
