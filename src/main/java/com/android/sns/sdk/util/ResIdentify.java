/*
 * Resolves resource ids by name at run time for the layout, id, drawable and mipmap types, always
 * in the application's own package. A name that is not found yields 0 from
 * Resources.getIdentifier, so callers must check for it.
 */
package com.android.sns.sdk.util;

import android.content.Context;

/**
 * 通过名称查找资源id
 */
public final class ResIdentify {

    private ResIdentify() {
        throw new RuntimeException("class don't need new instance");
    }

    public static int getLayoutIdentify(Context context, String name) {
        return getIdentify(context, name, "layout");
    }

    public static int getIDIdentify(Context context, String name) {
        return getIdentify(context, name, "id");
    }

    public static int getDrawableIdentify(Context context, String name) {
        return getIdentify(context, name, "drawable");
    }

    public static int getMipmapIdentify(Context context, String name) {
        return getIdentify(context, name, "mipmap");
    }

    private static int getIdentify(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
