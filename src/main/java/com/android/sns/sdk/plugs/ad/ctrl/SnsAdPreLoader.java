/*
 * Keeps a singleton cache of preloaded ad adapters so they are ready before they are shown.
 * initChannelAdapter sorts the channels of the two PreLoadEntry configs into per-type channel
 * maps. preLoadAll then starts repeating timer tasks that call preLoadSingle for each slot that is
 * missing or empty. Each successful load comes back through PreloadCustomEventListener, which
 * fills a keyed slot or one of the two native pools. haveMatchAdapter and getMatchAdapter read
 * from those caches, and taking an adapter starts a refill preload. The activity used for context
 * is set by initChannelAdapter or haveMatchAdapter, and most other paths need it set first.
 */
package com.android.sns.sdk.plugs.ad.ctrl;

import android.app.Activity;
import android.util.ArrayMap;

import com.android.sns.sdk.base.SnsApplicationCtrl;
import com.android.sns.sdk.entry.ChannelEntry;
import com.android.sns.sdk.entry.GlobalEntryHolder;
import com.android.sns.sdk.entry.PreLoadEntry;
import com.android.sns.sdk.net.ProgressReport;
import com.android.sns.sdk.plugs.ad.ErrorCode;
import com.android.sns.sdk.plugs.ad.listener.ICustomPreloadEvent;
import com.android.sns.sdk.plugs.ad.proxy.CustomAdAdapter;
import com.android.sns.sdk.plugs.ad.proxy.ICustomBiddingProxy;
import com.android.sns.sdk.task.SDKTaskManager;
import com.android.sns.sdk.util.PackageUtil;
import com.android.sns.sdk.util.SDKLog;
import com.android.sns.sdk.util.SharedPreferenceUtil;
import com.android.sns.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class SnsAdPreLoader {
    private final String TAG = "SnsAdPreLoader";

    /**
     * An entry is matched to these ids case-insensitively, and so is an adapter's placement id
     * when its preload completes; that check picks the normal or the video cache.
     */
    private final String NORMAL_CACHE_ID = "97";
    private final String VIDEO_CACHE_ID = "98";

    // 全部类型 普通 和 视频的map
    private final ArrayMap<String, CustomAdAdapter> normalAdapterCachePool = new ArrayMap<>();
    /**
     * Both maps are keyed by the channel's new-ap number as a string. A key holding null is a
     * registered slot that is wanted but not yet loaded; a key that is absent is not a keyed slot
     * at all.
     */
    private final ArrayMap<String, CustomAdAdapter> videoAdapterCachePool = new ArrayMap<>();


    // 高价原生广告缓存，按 valuable index 排序
    private final LinkedList<CustomAdAdapter> valuableNativeCachePool = new LinkedList<>();
    // 低价原生广告缓存；展示时先取高价，高价为空再取低价
    private final LinkedList<CustomAdAdapter> normalNativeCachePool = new LinkedList<>();

    // 全部类型的channel list
    private final ArrayMap<String, ChannelEntry> normalChannelMap = new ArrayMap<>();
    /**
     * Holds every channel whose ap is not in fillChannelMap's listed set, whichever entry it came
     * from; these load into the native pools instead of a keyed slot.
     */
    private final ArrayMap<String, ChannelEntry> nativeChannelMap = new ArrayMap<>();
    private final ArrayMap<String, ChannelEntry> videoChannelMap = new ArrayMap<>();

    // 只需要展示一次的
    private final LinkedList<CustomAdAdapter> onlyShownCachePool = new LinkedList<>();

    /**
     * One Timer runs every repeat task from preLoadAll on its own background thread, so the
     * refreshes touch the caches off the caller's thread.
     */
    private final Timer repeatTimer;

    // entry
    private PreLoadEntry normalPreloadEntry;
    private PreLoadEntry videoPreloadEntry;

    /**
     * Supplies the context for SharedPreferences, reports and adapter creation; loading itself
     * uses the active activity instead.
     */
    private Activity mActivity;


    /**
     * PRE_LOADER is still null while the holder class is initialising, so the first construction
     * succeeds and any later one throws.
     */
    private SnsAdPreLoader() {
        if (PreLoaderHolder.PRE_LOADER != null) {
            throw new RuntimeException("class not allow new instance");
        }

        repeatTimer = new Timer();

    }

    public static SnsAdPreLoader getInstance() {
        return PreLoaderHolder.PRE_LOADER;
    }

    /**
     * 针对有价值的广告进行存储
     */
    public void cacheValuable(CustomAdAdapter adapter) {
        // Appends and then re-sorts the whole list, so matchAdapter's pollFirst always takes the
        // entry with the lowest valuable index.
        valuableNativeCachePool.addLast(adapter);
        sortValuableNativeCache();
    }

    private void sortValuableNativeCache() {
        if (valuableNativeCachePool != null && valuableNativeCachePool.size() > 0) {
            Collections.sort(valuableNativeCachePool, new Comparator<CustomAdAdapter>() {
                @Override
                public int compare(CustomAdAdapter o1, CustomAdAdapter o2) {
                    if (o1 == null || o2 == null) return 0;

                    // Orders by ascending getValuableIndex; a null on either side, or an equal
                    // index, compares as 0 and keeps its place.
                    return Integer.compare(o1.getValuableIndex(), o2.getValuableIndex());
                }
            });
        }
    }

    /**
     * addFirst together with getOnlyShownCache's pollFirst makes this pool last-in, first-out; a
     * null adapter is ignored.
     */
    public void cacheOnlyShown(CustomAdAdapter adapter) {
        if (adapter != null) {
            // 最新的 放在最前面； 只需要展示一次
            onlyShownCachePool.addFirst(adapter);
        }
    }

    public void removeOnlyShown(CustomAdAdapter adapter) {
        if (adapter != null) {
            onlyShownCachePool.remove(adapter);
        }
    }

    /**
     * 初始化预加载的channel
     */
    public void initChannelAdapter(Activity activity, ArrayList<PreLoadEntry> entryArrayList) {
        SDKLog.i(TAG, "preload init all adapter...");
        // Stored before the channel check below, so the activity is kept even when preloading is
        // refused.
        this.mActivity = activity;

        // If either check passes, no entry is stored and both entries stay null, which makes
        // preLoadAll a no-op.
        if (PackageUtil.isTargetChannel(mActivity, "") || PackageUtil.isTargetChannel(mActivity
                ,"")) {
            SDKLog.w(TAG, "233和摸摸鱼 渠道无法使用预加载...");
            return;
        }

        if (entryArrayList != null && entryArrayList.size() > 0) {
            for (PreLoadEntry entry : entryArrayList) {
                // An entry is tested against both ids. A later entry with the same id replaces the
                // stored entry, but its channels are added to the maps already filled.
                if (entry.getID().equalsIgnoreCase(NORMAL_CACHE_ID)) {
                    normalPreloadEntry = entry;
                    fillNormalChannelMap(entry);
                }
                if (entry.getID().equalsIgnoreCase(VIDEO_CACHE_ID)) {
                    videoPreloadEntry = entry;
                    fillVideoChannelMap(entry);
                }
            }
        }

    }

    private void fillNormalChannelMap(PreLoadEntry preLoadEntry) {
        fillChannelMap(preLoadEntry, NORMAL_CACHE_ID);
    }

    private void fillVideoChannelMap(PreLoadEntry preLoadEntry) {
        fillChannelMap(preLoadEntry, VIDEO_CACHE_ID);
    }

    /**
     * 将channel 归类
     */
    private void fillChannelMap(PreLoadEntry preLoadEntry, String type) {

        // Defaults to the normal maps; any type other than the normal id, compared
        // case-insensitively, uses the video maps.
        ArrayMap<String, ChannelEntry> channelEntryArrayMap = normalChannelMap;
        ArrayMap<String, CustomAdAdapter> adapterArrayMap = normalAdapterCachePool;
        if (!type.equalsIgnoreCase(NORMAL_CACHE_ID)) {
            channelEntryArrayMap = videoChannelMap;
            adapterArrayMap = videoAdapterCachePool;
        }

        if (preLoadEntry != null && preLoadEntry.getChannelList() != null
                && preLoadEntry.getChannelList().size() > 0) {
            for (ChannelEntry channelEntry : preLoadEntry.getChannelList()) {

                // The string form of the ap is the shared key for the channel map, the adapter
                // slot and the "icp" preference key.
                String key = channelEntry.getChannelNewAp() + "";
                SDKLog.i(TAG, "preload " + type + " add channel " + channelEntry.getChannelNewAp
                        ());

                // 普通开屏不做预加载
                if (channelEntry.getChannelNewAp() == 104) {
                    SDKLog.i("mikoto", "普通开屏无法做预加载, 会直接自动展示.");
                    continue;
                }

                SDKLog.e("ore", "非原生广告缓存添加key " + key);
                // Ap 104 was skipped just above, so only the other listed aps get a null slot plus
                // a channel entry; every other ap goes to nativeChannelMap.
                switch (channelEntry.getChannelNewAp()) {
                    case 101:
                    case 102:
                    case 103:
                    case 104:
                    case 105:
                    case 110:
                    case 112:
                    case 113:
                    case 114:
                        adapterArrayMap.put(channelEntry.getChannelNewAp() + "", null);
                        channelEntryArrayMap.put(key, channelEntry);
                        break;
                    default:
                        // 原生再分别处理；存入到单独的原生map中
                        SDKLog.i("pre", "原生ap放入原生channel序列.");
                        nativeChannelMap.put(key, channelEntry);
                        break;
                }
            }
        }
    }


    /**
     * 马上加载所有的广告
     */
    public void preLoadAll() {
        SDKLog.i(TAG, "preload all...");
        // Nothing is scheduled unless the entry exists and is enabled. An interval of 0 falls back
        // to 60 seconds for keyed normal slots and 30 for native and video.
        if (normalPreloadEntry != null && normalPreloadEntry.isPreLoadEnable()) {
            SDKLog.e("pre", "预加载刷新时间.. " + normalPreloadEntry.getRepeatInterval());
            // With an interval of 45, for example, the task runs once at once and then every 45000
            // ms until the timer is cancelled.
            startRepeatCountDown(new TimerTask() {
                @Override
                public void run() {
                    SDKLog.e("mikoto", "刷新普通预加载...");
                    preloadAllEntryInMap(normalAdapterCachePool, normalChannelMap,
                            NORMAL_CACHE_ID);
                }
            }, normalPreloadEntry.getRepeatInterval() != 0 ?
                    normalPreloadEntry.getRepeatInterval() : 60);

            // 普通的第二张是native
            startRepeatCountDown(new TimerTask() {
                @Override
                public void run() {
                    SDKLog.e("mikoto", "刷新原生预加载...");
                    // Native keys never get a slot in normalAdapterCachePool, so
                    // preloadAllEntryInMap sends each one to preLoadSingle, whose native branch
                    // applies the pool cap.
                    preloadAllEntryInMap(normalAdapterCachePool, nativeChannelMap,
                            NORMAL_CACHE_ID);
                }
            }, normalPreloadEntry.getRepeatInterval() != 0 ?
                    normalPreloadEntry.getRepeatInterval() : 30);
        }

        if (videoPreloadEntry != null && videoPreloadEntry.isPreLoadEnable()) {
            startRepeatCountDown(new TimerTask() {
                @Override
                public void run() {
                    SDKLog.e("mikoto", "刷新视频预加载...");
                    preloadAllEntryInMap(videoAdapterCachePool, videoChannelMap, VIDEO_CACHE_ID);
                }
            }, videoPreloadEntry.getRepeatInterval() != 0 ?
                    videoPreloadEntry.getRepeatInterval() : 30);
        }
    }

    /**
     * Walks the channel map and requests a load for each key whose slot is null or missing; a
     * filled slot is left alone, so a refresh does not replace a cached ad.
     */
    private void preloadAllEntryInMap(ArrayMap<String, CustomAdAdapter> adapterArrayMap,
                                      ArrayMap<String, ChannelEntry> channelEntryArrayMap,
                                      String type) {
        // 针对所有的channel进行遍历
        SDKLog.w(TAG, String.format("preload all %s channel..." , type));
        if (channelEntryArrayMap != null && channelEntryArrayMap.size() > 0) {
            Iterator<ChannelEntry> entryIterator = channelEntryArrayMap.values().iterator();
            while (entryIterator.hasNext()) {
                ChannelEntry channelEntry = entryIterator.next();
                String key = channelEntry.getChannelNewAp() + "";
                SDKLog.w("mikoto", "预加载 key " + key);
                if (adapterArrayMap.containsKey(key)) {

                    SDKLog.w("mikoto", "adapter包含 预加载 key " + key);
                    if (adapterArrayMap.get(key) == null) {
                        preLoadSingle(key, type.equalsIgnoreCase(NORMAL_CACHE_ID));
                    }
                } else {
                    SDKLog.w("mikoto", "adapter不包含 预加载 key " + key);
                    // Reached for native keys, which have no slot here; this means a request on
                    // every timer tick, limited only by the native pool cap.
                    preLoadSingle(key, type.equalsIgnoreCase(NORMAL_CACHE_ID));
                }
            }
        }
    }

    private void startRepeatCountDown(TimerTask timerTask, int repeatTime) {
        if (repeatTimer != null && repeatTime > 0) {
            SDKLog.i(TAG, "preload all repeat...");
            // A zero or negative repeatTime schedules nothing; a positive one is converted from
            // seconds to milliseconds.
            repeatTimer.schedule(timerTask, 0, repeatTime * 1000);
        }
    }


    /**
     * 预加载单资源位的广告
     */
    public void preLoadSingle(String key, boolean isUseNormal) {
        SDKLog.w("mikoto", "preload single " + key + " " + isUseNormal);
        // The normal flag also covers native keys: a key that is not in normalChannelMap falls to
        // the native branch.
        if (isUseNormal) {

            if (normalChannelMap != null && normalChannelMap.containsKey(key)) {
                // 普通预加载
                ChannelEntry channelEntry = normalChannelMap.get(key);

                // A slot that is already filled is left alone; only a registered empty slot, as
                // left by matchAdapter, triggers a load.
                if (normalAdapterCachePool.containsKey(key)) {
                    if (normalAdapterCachePool.get(key) == null) {
                        SDKLog.i("mikoto", "普通类型广告map里有key" + key + " 且 adapter为null");
                        PreloadTask preloadTask = createPreloadTask(channelEntry);
                        if (preloadTask != null) {
                            // 当adapter被取走时，也需要预加载
                            preloadTask.preload();
                        }
                    }
                }
            } else {
                // 原生类型在原生展示的时候才使用，预加载结果存储到专用的原生缓存池中
                SDKLog.i("mikoto", "原生map包含key " + key);
                // A key that is in neither channel map gives a null entry here, and
                // createPreloadTask then returns null, so nothing loads.
                ChannelEntry channelEntry = nativeChannelMap.get(key);
                SDKLog.i("mikoto", key + "原生类型广告 判断是否达到上限" + normalNativeCachePool.size() + " " + normalNativeCacheLimit);
                // 判断是否达到上限
                if (normalNativeCachePool != null && normalNativeCachePool.size() < normalNativeCacheLimit) {
                    PreloadTask preloadTask = createPreloadTask(channelEntry);
                    if (preloadTask != null) {
                        preloadTask.preload();
                    }
                } else {
                    SDKLog.d("mikoto", "原生缓存池pool达到上限..");
                }
            }
        } else {
            if (videoChannelMap != null && videoChannelMap.containsKey(key)) {

                // 视频预加载
                ChannelEntry channelEntry = videoChannelMap.get(key);
                SDKLog.e("mikoto", "预加载视频广告.." + key);
                // 直接进行预加载
                PreloadTask preloadTask = createPreloadTask(channelEntry);
                if (preloadTask != null) {
                    preloadTask.preload();
                }
            }
        }
    }

    private final int normalNativeCacheLimit = 3;

    /**
     * 渠道失效，则跳过预加载；
     */
    private boolean entryPosIdValid(ChannelEntry channelEntry) {
        // A null entry counts as invalid, so createPreloadTask skips it.
        if (channelEntry != null) {
            String posId = channelEntry.getChannelPosID();
            SDKLog.i("mikoto", channelEntry.getChannelNewAp() + " 预加载通道 " +
                    "请求 " + posId);
            // Reads the set of position ids saved under "icp" by onAdPreloadFailed for this ap.
            // Because the set persists, a position id recorded there is skipped on every later
            // preload.
            Set<String> invalidPosIdSet = SharedPreferenceUtil.getStringSetValue(mActivity
                            .getApplicationContext(),
                    "icp", channelEntry.getChannelNewAp() + "");

            if (invalidPosIdSet != null && invalidPosIdSet.contains(posId)) {
                SDKLog.d("mikoto", "预加载通道失效...");
                return false;
            } else {
                SDKLog.d("mikoto", "预加载通道正常...");
                return true;
            }
        }
        return false;
    }


    /**
     * Returns null when the entry is null, its position id is recorded as invalid, or the factory
     * returns no adapter; every caller then just skips the load.
     */
    private PreloadTask createPreloadTask(ChannelEntry entry) {
        if (entry != null && entryPosIdValid(entry)) {
            SDKLog.d(TAG, "create preload task with channel posID : " + entry.getChannelPosID
                    ());

            CustomAdAdapter customAdAdapter = ProviderFactory.getInstance().getAdapter
                    (mActivity, entry);
            if (customAdAdapter != null) {
                // The listener is attached before the task is queued, so the completion callback
                // always has somewhere to go.
                customAdAdapter.setCustomPreloadListener(new PreloadCustomEventListener
                        (customAdAdapter));
                return new PreloadTask(customAdAdapter);
            }

        }
        return null;
    }

    /**
     * adapter中是否拥有所需适配器
     */
    public boolean haveMatchAdapter(Activity activity, String customID,
                                    boolean isNormal, boolean needNativeAd) {
        SDKLog.e(TAG, "preload check key " + customID + " from " + (isNormal ? "normal" :
                "video") + " use native " + needNativeAd);
        // Overwrites the shared context activity as a side effect of each check.
        this.mActivity = activity;
        // key为空直接返回
        if (!StringUtil.isNotEmptyString(customID)) {
            SDKLog.e("pre", "key为空 返回false");
            return false;
        }

        if (needNativeAd) {
            SDKLog.e("pre", "使用自渲染原生. " + customID);
            // 检查原生缓存：高价或低价任一非空即可
            try {
                // A non-numeric id throws NumberFormatException; it is caught and the method ends
                // up returning false.
                int index = Integer.valueOf(customID);
                switch (index) {
                    case 106:
                    case 107:
                    case 108:
                    case 109:
                    case 111:
                        SDKLog.e("pre", "高价数量 " + valuableNativeCachePool.size() + " 或 " +
                                "低价数量 " + normalNativeCachePool.size());
                        // When both pools are empty, control falls through to default and the
                        // method returns false; any other numeric id also returns false here.
                        if (valuableNativeCachePool.size() > 0 || normalNativeCachePool.size() > 0) {
                            return true;
                        }
                    default:
                        break;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else {
            SDKLog.e("pre", "使用普通. " + customID);
            // 从normal取
            if (isNormal) {
                SDKLog.e("pre", "使用普通广告缓存. 是否包含: " + normalAdapterCachePool.containsKey(customID));
                if (normalAdapterCachePool.containsKey(customID)) {
                    SDKLog.e("pre", "使用普通广告缓存. 是否包含: " +
                            (normalAdapterCachePool.get(customID) != null));
                    // A registered slot is true only when filled; an unregistered id drops through
                    // to false.
                    return normalAdapterCachePool.get(customID) != null;
                }
            } else {
                SDKLog.e("pre", "使用视频广告缓存. 是否包含: " +
                        (videoAdapterCachePool.get(customID) != null));
                if (videoAdapterCachePool.containsKey(customID)) {
                    return videoAdapterCachePool.get(customID) != null;
                }
            }
        }

        return false;
    }

    /**
     * 获取适配器
     */
    public CustomAdAdapter getMatchAdapter(String posId, String customID, boolean isNormal,
                                           boolean useHighPrice, boolean needNativeAd) {
        // Takes an adapter out of the cache. On a hit it starts a refill for the same id and type
        // and sends a "PCP" report.
        CustomAdAdapter customAdAdapter = matchAdapter(customID, isNormal, useHighPrice,
                needNativeAd);

        SDKLog.e(TAG, "poll adapter " + posId + " / " + customAdAdapter);
        SDKLog.e("pre", "推出预加载好的广告 " + posId + " / " + customAdAdapter);

        if (customAdAdapter != null) {
            // 准备 下一个
            SDKLog.e("pre", "推出后 预加载下一个.");
            // matchAdapter has just nulled the keyed slot, so preLoadSingle sees an empty slot and
            // loads again; for a native id it refills the low-price pool instead.
            preLoadSingle(customID, isNormal);

            // For example, useHighPrice true, id "106" and pos "p1" give the content
            // "true_106_p1".
            String content = useHighPrice + "_" + customID + "_" + posId;
            ProgressReport.reportCustomEvent(mActivity.getApplicationContext(), "PCP", content);
        }
        return customAdAdapter;
    }


    /**
     * 匹配一个广告适配器
     */
    private CustomAdAdapter matchAdapter(String customID, boolean isNormal, boolean useHighPrice,
                                         boolean needNativeAd) {
        SDKLog.e("pre", "检查使用高价: " + useHighPrice);

        // Checked in order: the high-price pool whenever useHighPrice is set, even without
        // needNativeAd; then the low-price native pool; then the keyed slot for the type.
        if (useHighPrice && valuableNativeCachePool != null && valuableNativeCachePool.size() >
                0) {
            return valuableNativeCachePool.pollFirst();
        }

        SDKLog.e("pre", "检查使用自渲染原生: " + needNativeAd);
        if (needNativeAd && normalNativeCachePool != null && normalNativeCachePool.size() > 0) {
            return normalNativeCachePool.pollFirst();
        }

        SDKLog.e("pre", "检查使用普通: " + isNormal);
        if (isNormal) {
            if (normalAdapterCachePool != null && normalAdapterCachePool.containsKey(customID)) {
                CustomAdAdapter customAdAdapter = normalAdapterCachePool.get(customID);
                // The key is kept with a null value so the slot stays registered and the next
                // preload fills it.
                normalAdapterCachePool.put(customID, null);
                return customAdAdapter;
            }
        } else {
            // This checks only that the map has entries; an id that is not in it gives a null
            // adapter.
            if (videoAdapterCachePool != null && videoAdapterCachePool.size() > 0) {

                CustomAdAdapter customAdAdapter = videoAdapterCachePool.get(customID);
                videoAdapterCachePool.put(customID, null);
                return customAdAdapter;
            }
        }
        return null;
    }

    public boolean hasOnlyShownCache() {
        return onlyShownCachePool != null && onlyShownCachePool.size() > 0;
    }

    public CustomAdAdapter getOnlyShownCache() {
        // Returns null when the pool is empty.
        return onlyShownCachePool.pollFirst();
    }

    /**
     * Routes each finished preload into the cache that matches the adapter's placement id and
     * whether its ap has a keyed slot.
     */
    private class PreloadCustomEventListener implements ICustomPreloadEvent {

        private final CustomAdAdapter adapter;

        private PreloadCustomEventListener(CustomAdAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onAdPreloadDone(CustomAdAdapter adapter, String originPosId, String aid) {
            // Every detail is read from the callback's adapter argument; a null adapter or channel
            // is ignored.
            if (adapter != null && adapter.getChannel() != null) {
                String placementId = adapter.getChannel().getSNSPlacementID();
                String posID = adapter.getChannel().getChannelPosID();
                String key = adapter.getChannel().getChannelNewAp() + "";

                SDKLog.d(TAG, "channel preload done " + posID + " / " + key + " / " + placementId);
                SDKLog.i("pre", placementId + "预加载成功 " + posID + " key " + key);

                // 是否来源于关键词
                if (StringUtil.isNotEmptyString(originPosId)) {
                    // Sent only when the load came from a keyword-originated request, that is,
                    // when originPosId is not empty.
                    ProgressReport.reportCustomEvent(mActivity , "gameAdLog", placementId + "_" +
                            posID +
                            "_"
                            + aid);
                }

                // reportAdEvent adds the eCPM when the adapter is an ICustomBiddingProxy.
                reportAdEvent(adapter, "23", posID, placementId, key);

                if (placementId.equalsIgnoreCase(NORMAL_CACHE_ID)) {
                    // normal
                    if (normalAdapterCachePool.containsKey(key)) {
                        SDKLog.i("mikoto", "97位置 存放" + key + " 到map");
                        // A registered keyed slot takes the adapter, replacing whatever value it
                        // held.
                        normalAdapterCachePool.put(key, adapter);
                    } else {
                        SDKLog.i("mikoto", "97位置 存放 原生 " + key + " 到pool");
                        // The adapter is treated as high-price when originPosId is in the global
                        // keyword list; a null list means low-price.
                        ArrayList<String> highAdapterId = GlobalEntryHolder.getInstance().getKeywordList();

                        if (highAdapterId != null) {
                            saveToCachePool(adapter, highAdapterId.contains(originPosId));
                        } else {
                            saveToCachePool(adapter, false);
                        }
                    }
                }

                if (placementId.equalsIgnoreCase(VIDEO_CACHE_ID)) {
                    // video
                    SDKLog.i("mikoto", "98位置 存放" + key + " 到map");
                    // A video adapter is stored only into a registered slot; for an unregistered
                    // key the loaded adapter is not kept.
                    if (videoAdapterCachePool.containsKey(key)) {
                        videoAdapterCachePool.put(key, adapter);
                    }
                }
            }
        }

        @Override
        public void onAdPreloadFailed(CustomAdAdapter adapter, ErrorCode code, String aid) {
            if (adapter != null && adapter.getChannel() != null) {
                String placementId = adapter.getChannel().getSNSPlacementID();
                String posId = adapter.getChannel().getChannelPosID();
                String key = adapter.getChannel().getChannelNewAp() + "";
                SDKLog.e("pre", placementId + "预加载失败 " + posId);
                SDKLog.e("pre", placementId + "预加载失败原因 " + code.getMsg() + " " + aid);
                // Passing null sends the plain report, without eCPM, for every failure.
                reportAdEvent(null, "22", posId, placementId, key);

                if (code.equals(ErrorCode.CUSTOM_ID_NOT_MATCH)) {
                    //记录失败渠道ID
                    SDKLog.i("mikoto", key + " 预加载通道 失效的 渠道id " + adapter.getChannel().getChannelPosID());
                    // Saving the position id here makes entryPosIdValid reject this channel in
                    // every later preload, since the set is kept in SharedPreferences.
                    SharedPreferenceUtil.appendStringSetValue(mActivity.getApplicationContext(), "icp", key,
                            adapter.getChannel().getChannelPosID());
                }

                // 记录日志，请求的AdapterId反馈，对应是反馈的那个场景
                if (StringUtil.isNotEmptyString(aid)) {
                    // The aid is split on "|"; for example "a|b|c" becomes
                    // "a|<placement>|<pos>|b", and any parts after the second are dropped.
                    String[] splits = aid.split("[|]");
                    if (splits != null) {
                        String newAid;
                        if (splits.length > 1) {
                            newAid = String.format("%s|%s|%s|%s", splits[0], placementId, posId, splits[1]);
                        } else {
                            newAid = String.format("%s|%s|%s", splits[0], placementId, posId);
                        }
                        ProgressReport.reportCustomEvent(mActivity, "ADSDK", newAid);
                    }
                }
            }
        }
    }

    /**
     * 上报广告事件
     */
    private void reportAdEvent(CustomAdAdapter adapter, String event,
                               String posId, String placementId, String key) {
        // The instanceof check also rejects null, so a null adapter always takes the plain report.
        if (adapter != null && adapter instanceof ICustomBiddingProxy) {
            int ecpm = ((ICustomBiddingProxy) adapter).getECPM();
            SDKLog.v("mikoto", "上报竞价. " + event + " ecpm " + ecpm);
            // 上报竞价
            ProgressReport.reportAdEventWithBid(mActivity, posId, placementId,
                    key, "0", event, ecpm);
        } else {
            SDKLog.v("mikoto", "正常上报...");
            ProgressReport.reportAdEvent(mActivity, posId, placementId,
                    key, "0", event);
        }
    }


    /**
     * 可以提前放入高价广告吗？判断
     */
    public boolean canCacheValuableAdapter() {
        // The normal entry's cache limit wins when both entries exist; with neither, the answer is
        // false. With a limit of 2 and 2 cached, for example, it returns false and the ad goes to
        // the low-price pool.
        if (normalPreloadEntry != null) {
            SDKLog.e("pre", "是否缓存普通预加载. " + valuableNativeCachePool.size() + " -- " +
                    "" + normalPreloadEntry.getCacheLimit());
            return valuableNativeCachePool.size() < normalPreloadEntry.getCacheLimit();
        } else if (videoPreloadEntry != null) {
            SDKLog.e("pre", "是否缓存视频预加载. " + valuableNativeCachePool.size() + " -- " +
                    "" + videoPreloadEntry.getCacheLimit());
            return valuableNativeCachePool.size() < videoPreloadEntry.getCacheLimit();
        }
        return false;
    }

    private void saveToCachePool(CustomAdAdapter adapter, boolean isHighAdapter) {

        if (adapter != null && adapter.getChannel() != null) {
            // The switch uses the channel's use-form number, not its new ap. A form outside both
            // case lists stores nothing.
            switch (adapter.getChannel().getChannelUseForm()) {
                case 101:
                case 102:
                case 103:
                case 104:
                case 105:
                case 110:
                case 112:
                case 113:
                case 114:
                    // 非原生，按资源位存储至map
                    SDKLog.e(TAG, "preload normal cache pool put " + adapter.getChannel()
                            .getChannelNewAp());
                    // The keyed slot is written without checking that it is registered, so a key
                    // can be added here that preLoadSingle would treat as a normal slot.
                    if (NORMAL_CACHE_ID.equalsIgnoreCase(adapter.getChannel().getSNSPlacementID())) {
                        normalAdapterCachePool.put(adapter.getChannel().getChannelNewAp() + "", adapter);
                    }

                    if (VIDEO_CACHE_ID.equalsIgnoreCase(adapter.getChannel().getSNSPlacementID())) {
                        videoAdapterCachePool.put(adapter.getChannel().getChannelNewAp() + "", adapter);
                    }
                    break;

                case 106:
                case 107:
                case 108:
                case 109:
                case 111:
                    SDKLog.e(TAG, "preload native cache pool put " + adapter.getChannel()
                            .getChannelNewAp());
                    // 原生 有价值
                    if (isHighAdapter && canCacheValuableAdapter()) {
                        cacheValuable(adapter);
                    } else {
                        normalNativeCachePool.addLast(adapter);
                    }
                    break;
            }
        }
    }

    /**
     * Runs one adapter load on SDKTaskManager's worker, so preLoadSingle returns before the load
     * finishes and the result arrives only through the listener.
     */
    private class PreloadTask implements Runnable {
        private final CustomAdAdapter adapter;

        private PreloadTask(CustomAdAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void run() {
            SDKLog.e(TAG, "preload load customer..." + adapter.getChannel()
                    .getSNSPlacementID());
            // Loading uses whichever activity is active when the task runs. If there is none, the
            // load is skipped and the slot stays empty until the next refresh.
            Activity activeActivity = SnsApplicationCtrl.getInstance().getActiveActivity();
            if (activeActivity != null) {
                adapter.loadCustomAd(activeActivity);
            } else {
                SDKLog.e(TAG, "active activity is null");
            }
        }

        private void preload() {
            SDKTaskManager.getInstance().executeWorkTask(this);
        }
    }


    private static class PreLoaderHolder {
        /**
         * The holder class is initialised on the first getInstance call, which gives lazy creation
         * of the single instance without locking.
         */
        private static volatile SnsAdPreLoader PRE_LOADER = new SnsAdPreLoader();
    }

}
