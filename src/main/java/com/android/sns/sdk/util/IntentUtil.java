/*
 * Builds and fires intents: it opens the game activity by class name, deep links into another app,
 * launches the proxy activity with where, state and bundle extras, and packs ad extras into a
 * Bundle. A Bundle from createBundleExtra can be passed as the bundle argument of
 * startProxyActivity, which stores it under the ext key.
 */
package com.android.sns.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.android.sns.sdk.activity.SnsProxyActivity;
import com.android.sns.sdk.constant.Constants;

/**
 * intent语句跳转工具。方便操作
 */
public class IntentUtil {

    /**
     * Extra keys written by these helpers; a reader must use the same constants to get the values
     * back.
     */
    public static final String INTENT_EXTRA_BUNDLE_KEY = "ext";
    public static final String INTENT_EXTRA_BUNDLE_WHERE = "where";
    public static final String INTENT_EXTRA_BUNDLE_STATE = "state";
    public static final String INTENT_EXTRA_BUNDLE_KEY_PLACEMENT = "Sid";
    public static final String INTENT_EXTRA_BUNDLE_KEY_POSID = "Cid";
    public static final String INTENT_EXTRA_BUNDLE_KEY_ST = "st";

    public static void startGameActivity(Activity activity){
        try {
            // The class is looked up by name at run time; if it is missing, the error is only
            // printed and no activity starts.
            activity.startActivity(new Intent(activity, Class.forName(Constants.UNITY_ACTIVITY_NAME)));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void deepLinkApp(Activity currentActivity, String appDeeplink, String pkgName, int requestCode) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // setPackage limits resolution to that one package. If it has no matching handler, the
            // exception is caught and printed. A result comes back to currentActivity's
            // onActivityResult with requestCode.
            intent.setPackage(pkgName);
            intent.setData(Uri.parse(appDeeplink));
            // 跳转应用
            currentActivity.startActivityForResult(intent, requestCode);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void startActivity(Context context, Class clazz){
        context.startActivity(new Intent(context, clazz));
    }

    /**
     * 启动透明的代理Activity
     * @param context 上下文
     * @param intentWhere activity where参数
     * @param intentState activity state参数
     * @param bundle 参数
     */
    public static void startProxyActivity(Context context, String intentWhere, String intentState, Bundle bundle){
        Intent intent = new Intent(context, SnsProxyActivity.class);
        // A non-Activity context such as the Application can only start an activity with
        // FLAG_ACTIVITY_NEW_TASK set.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(INTENT_EXTRA_BUNDLE_WHERE, intentWhere);
        intent.putExtra(INTENT_EXTRA_BUNDLE_STATE, intentState);
        intent.putExtra(INTENT_EXTRA_BUNDLE_KEY, bundle);
        context.startActivity(intent);
    }

    /**
     * 创建一个附带广告位置placement，posId，毫秒时间_st的extra参数。
     * @param place 位置
     * @param posId 广告id
     * @param _st 毫秒时间
     * @return 附带参数的bundle
     */
    public static Bundle createBundleExtra(String place, String posId, long _st){
        Bundle extra = new Bundle();
        extra.putString(INTENT_EXTRA_BUNDLE_KEY_PLACEMENT, place);
        extra.putString(INTENT_EXTRA_BUNDLE_KEY_POSID, posId);
        // The time is stored as a long under "st", so it has to be read back with getLong.
        extra.putLong(INTENT_EXTRA_BUNDLE_KEY_ST, _st);
        return extra;
    }
}
