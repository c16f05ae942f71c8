/*
 * Reads the screen size in pixels and converts dp to pixels, all from the resources' display
 * metrics.
 */
package com.android.sns.sdk.util;

import android.content.Context;

/**
 * 屏幕尺寸
 */
public final class ScreenUtil {

    private ScreenUtil() {
        throw new RuntimeException("class don't need new instance");
    }

    public static int getScreenWidthPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeightPx(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
