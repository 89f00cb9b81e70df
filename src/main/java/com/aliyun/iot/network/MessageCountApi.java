package com.aliyun.iot.network;

/**
 * Counts the account's messages by type (/message/center/record/messagetype/count): the request's
 * filter (type, read or not), and the counts of device, share and announcement messages.
 */
public class MessageCountApi {

    public static class RequestDTO {
        public String type;
        public Integer isRead;
    }

    public static class Request extends BaseRequest {
        public RequestDTO requestDTO;
    }

    public static class Response extends BaseResponse {
        public int device;
        public int share;
        public int announcement;

        @Override
        public String toString() {
            return "device=" + device + ", share=" + share + ", announcement=" + announcement;
        }
    }
}
