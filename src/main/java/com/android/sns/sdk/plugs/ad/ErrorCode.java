/*
 * Ad failure reasons. Each has a fixed numeric code from 1001 to 1006 and a message, and is passed
 * to CustomAdAdapter.callbackRequestFailed when a load fails.
 */
package com.android.sns.sdk.plugs.ad;

/**
 * 广告错误码
 */
public enum ErrorCode {
    CUSTOM_INIT_ERROR(1001, "广告SDK未初始化"),
    SDK_CHANNEL_ID_EMPTY(1002, "渠道广告位id为空"),
    CUSTOM_NO_FILL(1003, "广告无填充"),
    CUSTOM_ID_NOT_MATCH(1004, "广告位与请求类型不匹配"),
    CUSTOM_INTERNAL_ERROR(1005, "广告SDK内部错误"),
    CUSTOM_RENDER_ERROR(1006, "广告渲染失败");

    private final int code;
    private final String msg;

    ErrorCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
