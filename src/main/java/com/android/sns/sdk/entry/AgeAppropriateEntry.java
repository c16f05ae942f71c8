/*
 * Parses the age notice once, at construction. If the text is not JSON or has no "result" object,
 * result stays null, so haveResult is false, getAge gives 0 and getContent gives null.
 */
package com.android.sns.sdk.entry;

import com.android.sns.sdk.util.JsonUtil;

import org.json.JSONObject;

/**
 * 适龄提示：{"result":{"age":12,"content":"..."}}
 */
public class AgeAppropriateEntry extends BaseStringEntry {
    private final JSONObject result;

    public AgeAppropriateEntry(String origin) {
        super(origin);
        result = JsonUtil.getJsonObject(parseJson(), "result");
    }

    public boolean haveResult() {
        return result != null;
    }

    public int getAge() {
        return JsonUtil.getInt(result, "age", 0);
    }

    public String getContent() {
        return JsonUtil.getString(result, "content");
    }
}
