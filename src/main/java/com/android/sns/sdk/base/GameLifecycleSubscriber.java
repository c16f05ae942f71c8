/*
 * Base class whose created and stopped hooks do nothing; subclasses override the ones they need,
 * and SnsApplicationCtrl calls them.
 */
package com.android.sns.sdk.base;

import android.app.Activity;
import android.os.Bundle;

/**
 * 游戏activity生命周期订阅者，由 SnsApplicationCtrl 分发
 */
public class GameLifecycleSubscriber {

    protected void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    protected void onActivityStopped(Activity activity) {
    }
}
