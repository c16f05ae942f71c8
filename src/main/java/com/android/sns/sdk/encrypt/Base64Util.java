package com.android.sns.sdk.encrypt;

/**
 * The SDK hides its own strings behind this call. By the project's rule it decodes nothing: it
 * returns the text it is given.
 */
public final class Base64Util {

    private Base64Util() {
        throw new RuntimeException("class don't need new instance");
    }

    /**
     * Returns the argument as is; null in gives null out.
     */
    public static String decode(String value) {
        return value;
    }
}
