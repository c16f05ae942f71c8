/*
 * Scales the screen width or height in pixels by a ratio. For example, a ratio of 0.5 on a
 * 1080-pixel-wide screen gives 540.0. The result stays a double, so the caller chooses how to
 * round it.
 */
package com.android.sns.sdk.decompose;

import android.app.Activity;

import com.android.sns.sdk.util.ScreenUtil;

/**
 * 按屏幕宽高比例计算尺寸
 */
final class DecomposeScreenCalculator {

    private DecomposeScreenCalculator() {
        throw new RuntimeException("class don't need new instance");
    }

    static double calculatorWidth(Activity activity, double ratio) {
        return ScreenUtil.getScreenWidthPx(activity) * ratio;
    }

    static double calculatorHeight(Activity activity, double ratio) {
        return ScreenUtil.getScreenHeightPx(activity) * ratio;
    }
}
