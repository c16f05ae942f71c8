/*
 * Receives an adapter's load outcome: success with originPosId and aid, or failure with an
 * ErrorCode and aid. The adapter passes itself, so one listener can serve several adapters.
 */
package com.android.sns.sdk.plugs.ad.listener;

import com.android.sns.sdk.plugs.ad.ErrorCode;
import com.android.sns.sdk.plugs.ad.proxy.CustomAdAdapter;

/**
 * 适配器加载结果
 */
public interface ICustomPreloadEvent {
    void onAdPreloadDone(CustomAdAdapter adapter, String originPosId, String aid);

    void onAdPreloadFailed(CustomAdAdapter adapter, ErrorCode code, String aid);
}
