/*
 * Contract for a cover view: set the close listener, then show it on an activity. The listener is
 * told through onCoverClose.
 */
package com.android.sns.sdk.decompose;

import android.app.Activity;

/**
 * 分包掩护层
 */
public interface SnsDecomposeCoverLayout {
    void showCoverView(Activity activity);

    void setCloseListener(CloseListener listener);

    interface CloseListener {
        void onCoverClose();
    }
}
