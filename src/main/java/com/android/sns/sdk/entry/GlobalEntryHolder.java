/*
 * Process-wide store for server data: law texts by name, the latest age notice entry and a keyword
 * list. getKeywordList returns the shared list itself, not a copy, so callers change it directly.
 * None of the members take a lock.
 */
package com.android.sns.sdk.entry;

import android.util.ArrayMap;

import java.util.ArrayList;

/**
 * 全局缓存的服务器数据
 */
public final class GlobalEntryHolder {
    private final ArrayMap<String, String> lawCache = new ArrayMap<>();
    private final ArrayList<String> keywordList = new ArrayList<>();
    private AgeAppropriateEntry ageAppropriate;

    private GlobalEntryHolder() {
        if (EntryHolder.HOLDER != null) {
            throw new RuntimeException("class not allow new instance");
        }
    }

    public static GlobalEntryHolder getInstance() {
        return EntryHolder.HOLDER;
    }

    public void cacheLaw(String name, String content) {
        // Putting the same name again replaces the earlier text.
        lawCache.put(name, content);
    }

    public void cacheAgeAppropriate(AgeAppropriateEntry entry) {
        // Replaces any entry held before; passing null clears it.
        ageAppropriate = entry;
    }

    /**
     * 高价广告的关键词（来源广告位）列表
     */
    public ArrayList<String> getKeywordList() {
        return keywordList;
    }

    /**
     * HOLDER is built when this holder class is first loaded, which happens on the first
     * getInstance call.
     */
    private static class EntryHolder {
        private static volatile GlobalEntryHolder HOLDER = new GlobalEntryHolder();
    }
}
