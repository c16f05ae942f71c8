package com.android.sns.sdk.task.callback;

import com.android.sns.sdk.constant.ErrorCode;

/**
 * 请求结果回调；T 由 ReflectHelper.getEntryInstance 通过单个 String 构造
 */
public interface IResultCallback<T> {
    /**
     * entry is null for every code except SUCCESS.
     */
    void callbackResult(T entry, ErrorCode code);
}
