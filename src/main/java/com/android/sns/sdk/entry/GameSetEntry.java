/*
 * Reads the x and y pixel offsets from the game settings text. A missing key, a non-numeric value
 * or unparseable text each give 0, the default position.
 */
package com.android.sns.sdk.entry;

import com.android.sns.sdk.util.JsonUtil;

import org.json.JSONObject;

/**
 * 游戏设置：{"x":-200,"y":0}，像素；负数从右/下边缘算起，0 为默认
 */
public class GameSetEntry extends BaseStringEntry {
    private final JSONObject json;

    public GameSetEntry(String origin) {
        super(origin);
        json = parseJson();
    }

    public int getPositionX() {
        return JsonUtil.getInt(json, "x", 0);
    }

    public int getPositionY() {
        return JsonUtil.getInt(json, "y", 0);
    }
}
