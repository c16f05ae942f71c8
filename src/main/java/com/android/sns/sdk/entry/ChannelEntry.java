/*
 * Reads one ad channel description from its JSON text. Each getter reads the object parsed in the
 * constructor. If the text is not valid JSON, the numbers read as 0, posId and placement read as
 * null, and the adapter name reads as "".
 */
package com.android.sns.sdk.entry;

import com.android.sns.sdk.util.JsonUtil;

import org.json.JSONObject;

/**
 * 广告渠道：{"ap":101,"posId":"..","placement":"97","useForm":101,"adapter":"..","valuableIndex":0}
 */
public class ChannelEntry extends BaseStringEntry {
    private final JSONObject json;

    public ChannelEntry(String origin) {
        super(origin);
        json = parseJson();
    }

    public int getChannelNewAp() {
        // optInt also accepts numbers sent as strings, so "101" reads as 101; a non-numeric value
        // reads as 0.
        return JsonUtil.getInt(json, "ap", 0);
    }

    public String getChannelPosID() {
        return JsonUtil.getString(json, "posId");
    }

    public String getSNSPlacementID() {
        return JsonUtil.getString(json, "placement");
    }

    public int getChannelUseForm() {
        return JsonUtil.getInt(json, "useForm", 0);
    }

    /**
     * 该渠道的广告适配器类名
     */
    public String getAdapterClassName() {
        String name = JsonUtil.getString(json, "adapter");
        // Maps a missing key to "", so this getter never returns null, only an empty name.
        return name == null ? "" : name;
    }

    public int getValuableIndex() {
        return JsonUtil.getInt(json, "valuableIndex", 0);
    }
}
