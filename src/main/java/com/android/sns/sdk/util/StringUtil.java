/*
 * Static string helpers: emptiness checks, log formatting, snake_case to camelCase conversion,
 * coloured clickable spans, server URLs built from constants and manifest metadata, date stamps
 * and error-code strings. The class cannot be instantiated; its constructor throws.
 */
package com.android.sns.sdk.util;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.android.sns.sdk.constant.Constants;
import com.android.sns.sdk.encrypt.Base64Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringUtil {
    private static final String TAG = "StringUtil";

    public static final boolean isNotEmptyString(String str){
	    // Both null and "" give false; a string of spaces counts as non-empty.
	    return str != null && str.length() > 0;
    }

    public static final String formatLogcat(String tag, String msg){
        return String.format("TAG : %s , MSG : %s", tag, msg);
    }

    public static final String lineToHump(String str){
          // The whole string is lowercased first, then each underscore followed by a word
          // character becomes that character in uppercase: "USER_NAME_ID" becomes "user_name_id",
          // then "userNameId". An underscore with no word character after it is kept.
          str = str.toLowerCase(Locale.getDefault());
          Matcher matcher = Pattern.compile("_(\\w)").matcher(str);
          StringBuffer sb = new StringBuffer();
          while(matcher.find())
              matcher.appendReplacement(sb, matcher.group(1).toUpperCase());
          matcher.appendTail(sb);
          return sb.toString();
    }

    public static SpannableString parseSpannableString(String result, StringStyleBean... beans){
        SpannableString span = new SpannableString(result);

        int index;
        if(beans != null && beans.length > 0){
            for(StringStyleBean item : beans){
                // Only the first occurrence of each bean's text gets the span. If the text is
                // absent, indexOf returns -1 and setSpan throws.
                index = result.indexOf(item.str);
                span.setSpan(item, index, index + item.str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return span;
    }

    /**
     * 请求服务器参数
     */
    public static String buildAgeUrl(Context context){
        String appId = PackageUtil.getMetaData(context, "appID");
        String compId = PackageUtil.getMetaData(context, "companyID");
        // The host decoded from Constants.REQ_AGE_HOST is followed by the appID and companyID
        // metadata, joined with underscores, and the fixed suffix _3018.
        return Base64Util.decode(Constants.REQ_AGE_HOST) + appId + "_" + compId + "_3018";
    }

    /**
     * 请求服务器参数
     */
    public static String buildRequestURL(String funName) {
        return String.format(Constants.REQ_URL_FORMAT, Constants.FIX_SERVER_URL, funName);
    }

    /**
     * 请求服务器配置接口
     */
    public static String buildPreloadUrl(Context context, String timeVal) {
        // Format arguments in order: server URL, appID, companyID, app version name, then timeVal.
        return String.format(Constants.REQ_PRE_FORMAT, Constants.FIX_SERVER_URL,
                PackageUtil.getMetaData(context, "appID"),
                PackageUtil.getMetaData(context, "companyID"),
                PackageUtil.getAppVersionName(context), timeVal);
    }

    public static String formatDate(){
        // Eight digits (year, month, day) for the current day in the device's default time zone.
        return formatDate("yyyyMMdd");
    }

    public static String formatDate(String format){
        return new SimpleDateFormat(format).format(new Date(System.currentTimeMillis()));
    }

    /**
     * 格式化SDKbug代码
     */
    public static String formatErrorCode(int code, String message){
        // Code 404 with message "x" gives "404|x".
        return String.format("%d|%s", code, message);
    }

    private StringUtil() {
        throw new RuntimeException("class don't need new instance");
    }

    /**
     * Subclasses supply onClick. The colour string goes through Color.parseColor at draw time, so
     * a value it cannot parse, unlike "#FF0000", throws there.
     */
    public static abstract class StringStyleBean extends ClickableSpan {
        private final String str;
        private final String color;

        public StringStyleBean(String str, String color) {
            super();
            this.str = str;
            this.color = color;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(Color.parseColor(color));

            // Drops the default link underline but keeps the custom colour.
            ds.setUnderlineText(false);
        }

        @Override
        public abstract void onClick(View widget);
    }
}
