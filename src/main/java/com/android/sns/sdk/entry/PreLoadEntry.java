/*
 * Parses a preload configuration once. The top-level fields are read on demand from the kept JSON
 * object, and each element of "channels" becomes a ChannelEntry at construction. getChannelList
 * returns the list itself, so changes made by callers are shared.
 */
package com.android.sns.sdk.entry;

import com.android.sns.sdk.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 预加载配置：{"id":"97","enable":true,"interval":60,"cacheLimit":2,"channels":[ChannelEntry...]}
 */
public class PreLoadEntry extends BaseStringEntry {
    private final JSONObject json;
    private final ArrayList<ChannelEntry> channelList = new ArrayList<>();

    public PreLoadEntry(String origin) {
        super(origin);
        json = parseJson();
        // If the text is not JSON, or has no "channels" array, the list stays empty instead of
        // failing.
        JSONArray channels = json == null ? null : json.optJSONArray("channels");
        for (int i = 0; channels != null && i < channels.length(); i++) {
            // optString turns each object element back into JSON text, which ChannelEntry parses
            // again. A non-object element such as 5 gives text that will not parse as an object,
            // so every getter of that entry returns its default.
            channelList.add(new ChannelEntry(channels.optString(i)));
        }
    }

    public String getID() {
        return JsonUtil.getString(json, "id");
    }

    public ArrayList<ChannelEntry> getChannelList() {
        return channelList;
    }

    public boolean isPreLoadEnable() {
        // A missing key or unparseable text gives false. optBoolean also accepts the string
        // "true".
        return JsonUtil.getBoolean(json, "enable");
    }

    /**
     * 刷新间隔，秒
     */
    public int getRepeatInterval() {
        return JsonUtil.getInt(json, "interval", 0);
    }

    public int getCacheLimit() {
        // 0 when the key is missing or not numeric.
        return JsonUtil.getInt(json, "cacheLimit", 0);
    }
}
