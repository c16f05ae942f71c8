/*
 * Logs the "where" and "state" string extras of the launching intent, then calls finish inside
 * onCreate, so the activity closes as soon as it is created. A missing extra is logged as "null".
 */
package com.android.sns.sdk.activity;

import android.app.Activity;
import android.os.Bundle;

import com.android.sns.sdk.util.IntentUtil;
import com.android.sns.sdk.util.SDKLog;

/**
 * 透明的代理activity，由 IntentUtil.startProxyActivity 启动
 */
public class SnsProxyActivity extends Activity {
    private static final String TAG = "SnsProxyActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKLog.i(TAG, "proxy where " + getIntent().getStringExtra(IntentUtil.INTENT_EXTRA_BUNDLE_WHERE)
                + " state " + getIntent().getStringExtra(IntentUtil.INTENT_EXTRA_BUNDLE_STATE));
        finish();
    }
}
