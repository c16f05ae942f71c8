/*
 * Fixed strings shared by the SDK: the server base address and request URL patterns, the Unity
 * class and method names used for game messages, and the class names of remote plugins. Every
 * value is a compile-time constant, so other classes embed the text when they are compiled.
 */
package com.android.sns.sdk.constant;

/**
 * SDK 常量
 */
public final class Constants {

    /**
     * Throws on any construction, reflection included, so the class only ever holds constants.
     */
    private Constants() {
        throw new RuntimeException("class don't need new instance");
    }

    /**
     * Hidden values go through Base64Util.decode; they carry no plain text here and stay empty.
     */
    public static final String HEADER_CONTENT_TYPE_VALUE = "";
    public static final String COMPANY_NAME = "";

    /**
     * The SDK's server; it points at this machine (loopback), where the server's stand-in listens.
     */
    public static final String FIX_SERVER_URL = "http://127.0.0.1:18765";
    /**
     * Two %s slots joined by a slash; for example, formatting with "a" and "b" gives "a/b".
     */
    public static final String REQ_URL_FORMAT = "%s/%s";
    /**
     * Five %s slots, filled in this order: base address, app, company, version and t.
     * String.format inserts the values without any URL escaping.
     */
    public static final String REQ_PRE_FORMAT = "%s/preload?app=%s&company=%s&ver=%s&t=%s";
    /**
     * Ends with a slash, so a path is appended directly after it.
     */
    public static final String REQ_AGE_HOST = FIX_SERVER_URL + "/age/";

    /**
     * 掩护层 著作权人 与 软著登记号；为空时不展示
     */
    public static final String COPYRIGHT = "";
    public static final String REGISTRATION = "";

    /**
     * unity
     */
    public static final String UNITY_ACTIVITY_NAME = "com.unity3d.player.UnityPlayerActivity";
    /**
     * Matched as plain strings, so the compiler does not check that the names exist.
     */
    public static final String UNITY_PLAYER_CLASS = "com.unity3d.player.UnityPlayer";
    public static final String UNITY_PLAYER_METHOD_NAME = "UnitySendMessage";
    public static final String UNITY_DEAL_CLASS_NAME = "SnsSdkReceiver";
    public static final String UNITY_DEAL_METHOD_NAME = "OnSdkMessage";
    public static final String UNITY_DEAL_METHOD_NAME_NEW = "OnSdkMessageNew";
    public static final String UNITY_DEAL_METHOD_NAME_COMPANY = "OnCompanyMessage";

    /**
     * 远程插件类名
     */
    public static final String ADVERT_PLUGIN_REMOTE = "com.android.sns.sdk.remote.plugs.ad.SnsAdvertPlugin";
    /**
     * Fully qualified class names kept as strings, so no compile-time check ties them to real
     * classes.
     */
    public static final String LOGIN_PLUGIN_REMOTE = "com.android.sns.sdk.remote.plugs.login.SnsLoginPlugin";
    public static final String PAYMENT_PLUGIN_REMOTE = "com.android.sns.sdk.remote.plugs.payment.SnsPaymentPlugin";
    public static final String ANALYSE_PLUGIN_REMOTE = "com.android.sns.sdk.remote.plugs.analyse.SnsAnalysePlugin";
}
