/*
 * Outcome of one HttpRequestTask run. It is passed to the callback together with the parsed entry,
 * which is null unless the outcome is SUCCESS.
 */
package com.android.sns.sdk.constant;

/**
 * 网络请求结果
 */
public enum ErrorCode {
    SUCCESS,
    CLEAR_TEXT_NOT_PERMITTED,
    HTTP_ERROR,
    NETWORK_ERROR
}
