/*
 * Keeps ready-loaded ad adapters so callers can show an ad without waiting for a load.
 * initChannelAdapter must run first: it takes the "97" and "98" preload entries and sorts their
 * channels into slot maps keyed by ap number. preLoadAll then starts repeating timer tasks that
 * start a load for each empty slot. Each finished load returns through PreloadCustomEventListener,
 * which fills the keyed slot or pushes the adapter into the valuable or plain native pool.
 * getMatchAdapter takes an adapter out, empties its slot and at once starts loading a replacement
 * for the same key.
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
import java.util.LinkedList;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 适配器提前加载类，当前需要提前加载的类型有
 * 1.普通-竞价类型
 * 2.原生-高价类型
 * 3.原生-低价类型
 */
public class SnsAdPreLoaderOld {

    private final String TAG =  "SnsAdPreLoader";
    /**
     * Both IDs are compared, ignoring case, against a PreLoadEntry ID and against an adapter
     * channel's SNS placement ID, so one value ties a config entry to the adapters it produced.
     */
    private final String NORMAL_CACHE_ID = "97";
    private final String VIDEO_CACHE_ID = "98";

    /***
     * 普通广告的channel与 active适配器缓存
     * 视频广告的channel与 active适配器缓存
     */
    private final ArrayMap<String, CustomAdAdapter> normalAdapterCachePool = new ArrayMap<>();
    /**
     * Keyed by the ap number as a string. A key mapped to null marks a slot that is registered but
     * empty; a missing key means the ap has no slot here, and containsKey is what tells the two
     * apart.
     */
    private final ArrayMap<String, CustomAdAdapter> videoAdapterCachePool = new ArrayMap<>();

    /***
     * 高价广告的channel与 active适配器缓存
     * 低价广告的channel与 active适配器缓存
     */
    private final LinkedList<CustomAdAdapter> valuableNativeCachePool = new LinkedList<>();
    /**
     * Valuable adapters stay sorted by valuable index. Plain native adapters are kept in arrival
     * order and handed out oldest first.
     */
    private final LinkedList<CustomAdAdapter> normalNativeCachePool = new LinkedList<>();

    /***
     * 预加载的广告位置编号列表.
     */
    private final ArrayMap<String, ChannelEntry> normalChannelMap = new ArrayMap<>();
    /**
     * Collects every ap that is not in the keyed list, from both the normal and the video entry.
     * No adapter slot is created for these aps.
     */
    private final ArrayMap<String, ChannelEntry> nativeChannelMap = new ArrayMap<>();
    private final ArrayMap<String, ChannelEntry> videoChannelMap = new ArrayMap<>();

    /**
     * 仅曝光缓存池.
     */
    private final LinkedList<CustomAdAdapter> onlyShownCachePool = new LinkedList<>();

    /***
     * 广告预加载的广告位编号
     */
    private PreLoadEntry normalPreloadEntry;
    /**
     * Both entries stay null until initChannelAdapter finds a matching ID. A null entry means
     * preLoadAll schedules nothing for that kind.
     */
    private PreLoadEntry videoPreloadEntry;


    /**
     * One Timer runs every refresh task on its own single thread, so the refresh passes run one
     * after another.
     */
    private final Timer repeatTimer = new Timer();
    /**
     * Caps only the plain native pool, and preLoadSingle checks it only before a load starts.
     */
    private final int normalNativeCacheLimit = 3;
    /**
     * Set by initChannelAdapter and haveMatchAdapter. It supplies the SharedPreferences context
     * and the report context for the callbacks, so it must be set before any load finishes.
     */
    private Activity mActivity;


    /**
     * The static field is created the first time getInstance touches this holder class, which
     * gives a lazy singleton without locking.
     */
    private static class PreLoaderHolder {
        /***.
         *  保存单例对象
         */
        private static volatile SnsAdPreLoaderOld PRE_LOADER = new SnsAdPreLoaderOld();
    }

    /**
     * While the holder is being initialised, PRE_LOADER is still null, so the first construction
     * passes. Any later construction, such as one made through reflection, throws.
     */
    private SnsAdPreLoaderOld() {
        //不允许反射
        if (PreLoaderHolder.PRE_LOADER != null) {
            throw new RuntimeException("class not allow new instance");
        }

    }

    public static SnsAdPreLoaderOld getInstance() {
        return PreLoaderHolder.PRE_LOADER;
    }

    /**
     * 高价缓存池.
     */
    public void cacheValuable(CustomAdAdapter adapter) {
        // The pool is sorted again after every add, so pollFirst in matchAdapter always returns
        // the adapter with the lowest valuable index.
        valuableNativeCachePool.addLast(adapter); //将仅加载成功的广告适配器缓存起来
        sortValuableNativeCache();
    }

    private void sortValuableNativeCache() {
        if (valuableNativeCachePool != null && valuableNativeCachePool.size() > 0) {
            // Collections.sort is stable, so adapters with equal indexes keep their insertion
            // order. For example, indexes 3, 1, 2 become 1, 2, 3. A null element compares as equal
            // to anything.
            Collections.sort(valuableNativeCachePool, new Comparator<CustomAdAdapter>() {
                @Override
                public int compare(CustomAdAdapter preValue, CustomAdAdapter nxtValue) {
                    if (preValue != null && nxtValue != null) {
                        return Integer.compare(preValue.getValuableIndex(), nxtValue.getValuableIndex());
                    }

                    return 0;
                }
            });
        }
    }

    /**
     * 仅曝光缓存
     */
    public void cacheOnlyShown(CustomAdAdapter adapter) {
        if(adapter != null) {
            // Adds at the front, so getOnlyShownCache, which polls the front, returns the most
            // recently cached adapter first.
            onlyShownCachePool.addFirst(adapter);
        }
    }

    public void removeOnlyShown(CustomAdAdapter adapter) {
        if(adapter != null) {
            // Removes the first element equal to the adapter, and does nothing when the adapter is
            // absent.
            onlyShownCachePool.remove(adapter);
        }
    }

    /***.
     *  channel map中存放每个需要预加载的广告channel.key
     */
    public void initChannelAdapter(Activity activity, ArrayList<PreLoadEntry> preLoadEntryList) {
        SDKLog.i(TAG, "preload init all adapter...");
        // Stored before the channel check, so the context is available even when preload is turned
        // off below.
        mActivity = activity;

        // When either check matches, the method returns before any entry is stored. preLoadAll
        // then finds both entries null, and canCacheValuableAdapter returns false.
        if (PackageUtil.isTargetChannel(activity, "")
                || PackageUtil.isTargetChannel(activity, "")) {
            SDKLog.w(TAG, "233和摸摸鱼 渠道无法使用预加载...");
            return ;
        }

        if (null != preLoadEntryList && preLoadEntryList.size() > 0) {
            // Each entry is tested against both IDs. If two entries share an ID, the later one
            // replaces the stored entry, while both add their channels to the maps.
            for (PreLoadEntry preLoadEntry : preLoadEntryList) {
                if (preLoadEntry.getID().equalsIgnoreCase(NORMAL_CACHE_ID)) {
                    normalPreloadEntry = preLoadEntry;
                    fillNormalChannelMap(preLoadEntry);

                }
                if (preLoadEntry.getID().equalsIgnoreCase(VIDEO_CACHE_ID)) {
                    videoPreloadEntry = preLoadEntry;
                    fillVideoChannelMap(preLoadEntry);
                }
            }
        }
    }

    private void fillNormalChannelMap(PreLoadEntry normalPreloadEntry) {
        fillChannelMap(normalPreloadEntry, NORMAL_CACHE_ID);
    }

    private void fillVideoChannelMap(PreLoadEntry videoPreloadEntry) {
        fillChannelMap(videoPreloadEntry, VIDEO_CACHE_ID);
    }

    /**
     * Any cache type other than the normal ID selects the video maps.
     */
    private void fillChannelMap(PreLoadEntry preLoadEntry, String cacheType) {
        ArrayMap<String, ChannelEntry> channelMap;
        ArrayMap<String, CustomAdAdapter> adapterMap;

        if(cacheType.equalsIgnoreCase(NORMAL_CACHE_ID)) {
            channelMap = normalChannelMap;
            adapterMap = normalAdapterCachePool;

        }else {
            channelMap = videoChannelMap;
            adapterMap = videoAdapterCachePool;
        }

        if (null != preLoadEntry && preLoadEntry.getChannelList() != null && preLoadEntry.getChannelList().size() > 0) {
            for (ChannelEntry channelEntry : preLoadEntry.getChannelList()) {
                // The key is the ap number as text; for example, ap 101 gives "101".
                String channelKey = "" + channelEntry.getChannelNewAp();
                SDKLog.i(TAG, "preload " + cacheType + " add channel " + channelEntry.getChannelNewAp());
                // Ap 104 is skipped before the switch, so it never gets a slot or a load from this
                // class.
                if (channelEntry.getChannelNewAp() == 104) {
                    SDKLog.i("mikoto", "普通开屏无法做预加载, 会直接自动展示.");
                    continue;
                }

                /***.
                 *  非原生互动广告预加载.
                 */
                SDKLog.e("ore", "非原生广告缓存添加key " + channelKey);
                // Listed aps get a keyed slot in the adapter map of this entry's kind. Every other
                // ap goes to the shared native map.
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
                        /***.
                         *  填充适配器缓存类型的map，适配器初始化为null
                         */
                        adapterMap.put(""+channelEntry.getChannelNewAp(), null);
                        channelMap.put(channelKey, channelEntry);
                        break;
                    default:
                        SDKLog.i("pre", "原生ap放入原生channel序列.");
                        nativeChannelMap.put(channelKey, channelEntry);
                        break;

                }
            }
        }
    }

    /**
     * Each call adds new tasks to the same timer. Calling this twice therefore runs every refresh
     * twice per period.
     */
    public void preLoadAll() {
        SDKLog.i(TAG, "preload all...");
        if (normalPreloadEntry != null
                && normalPreloadEntry.isPreLoadEnable()) {
            SDKLog.e("pre", "预加载刷新时间.. " + normalPreloadEntry.getRepeatInterval());
            // An interval of 0 falls back to 60 seconds for keyed normal slots and to 30 seconds
            // for native and video. A nonzero interval, such as 45, is used for all of them.
            startRepeatCountDown(new TimerTask() {
                @Override
                public void run() {
                    SDKLog.e("mikoto", "刷新普通预加载...");
                    preloadAllEntryInMap(normalAdapterCachePool, normalChannelMap, NORMAL_CACHE_ID);
                }
            }, normalPreloadEntry.getRepeatInterval() != 0 ? normalPreloadEntry.getRepeatInterval() : 60);
            startRepeatCountDown(new TimerTask() {
                @Override
                public void run() {
                    SDKLog.e("mikoto", "刷新原生预加载...");
                    // The native map is walked with the normal adapter pool. Native keys have no
                    // slot there, so each one takes the unregistered branch and reaches the native
                    // path of preLoadSingle.
                    preloadAllEntryInMap(normalAdapterCachePool, nativeChannelMap, NORMAL_CACHE_ID);
                }
            }, normalPreloadEntry.getRepeatInterval() != 0 ? normalPreloadEntry.getRepeatInterval() : 30);
        }
        if (videoPreloadEntry != null
                && videoPreloadEntry.isPreLoadEnable()) {
            startRepeatCountDown(new TimerTask() {
                @Override
                public void run() {
                    SDKLog.e("mikoto", "刷新视频预加载...");
                    preloadAllEntryInMap(videoAdapterCachePool, videoChannelMap, VIDEO_CACHE_ID);
                }
            }, videoPreloadEntry.getRepeatInterval() != 0 ? videoPreloadEntry.getRepeatInterval() : 30);
        }
    }

    /**
     * 预加载当前channel列表里所有适配器
     */
    private void preloadAllEntryInMap(ArrayMap<String, CustomAdAdapter> currentAdapterPool, ArrayMap<String, ChannelEntry> currentChannelMap, String currentPlacement) {
        SDKLog.w(TAG, String.format("preload all %s channel...", currentPlacement));

        // For each channel: a registered key with an empty slot loads, a registered key that
        // already holds an adapter is skipped, and an unregistered key always tries a load.
        if (currentChannelMap != null && currentChannelMap.size() > 0) {
            for (ChannelEntry channelEntry : currentChannelMap.values()) {
                String key = "" + channelEntry.getChannelNewAp();
                SDKLog.w("mikoto", "预加载 key " + key);
                if(currentAdapterPool.containsKey(key)) {
                    SDKLog.w("mikoto", "adapter包含 预加载 key " + key);
                    if(currentAdapterPool.get(key) == null) {
                        preLoadSingle(key, currentPlacement.equalsIgnoreCase(NORMAL_CACHE_ID));
                    }
                }else {
                    SDKLog.w("mikoto", "adapter不包含 预加载 key " + key);
                    preLoadSingle(key, currentPlacement.equalsIgnoreCase(NORMAL_CACHE_ID));
                }


            }
        }
    }

    /**
     * 轮回预加载
     */
    private void startRepeatCountDown(TimerTask timerTask, int seconds) {
        // The first run starts with no delay, and the period is seconds times 1000 ms, so 30 gives
        // 30000 ms. A zero or negative value schedules nothing.
        if (null != repeatTimer && seconds > 0) {
            SDKLog.i(TAG, "preload all repeat...");
            repeatTimer.schedule(timerTask, 0, seconds * 1000);
        }
    }

    /**
     * 单个预加载
     *
     * @param key 渠道key
     */
    public void preLoadSingle(String key, boolean isNormal) {
        // The normal path loads a keyed slot only when it is empty. Any normal key not in the
        // keyed map is treated as native. The video path does not check the slot and loads every
        // time it is called.
        SDKLog.w("mikoto", "preload single " + key + " " + isNormal);

        ChannelEntry tempEntry;
        PreloadTask preloadTask;

        if(isNormal) {
            if(normalChannelMap != null && normalChannelMap.containsKey(key)) {
                tempEntry = normalChannelMap.get(key);
                if(normalAdapterCachePool.containsKey(key) && normalAdapterCachePool.get(key) == null) {
                    SDKLog.i("mikoto", "普通类型广告map里有key" + key + " 且 adapter为null");

                    preloadTask = createPreloadTask(tempEntry);
                    if (null != preloadTask ) {
                        preloadTask.preload();
                    }
                }

            }else {
                SDKLog.i("mikoto", "原生map包含key " + key);
                // Looks the key up in the native map. A missing key gives null, and
                // createPreloadTask then returns null, so no load starts.
                tempEntry = nativeChannelMap.get(key);
                SDKLog.i("mikoto", key + "原生类型广告 判断是否达到上限" + normalNativeCachePool.size()  +" " + normalNativeCacheLimit);
                // Counts only the plain native pool. Adapters in the valuable pool do not count
                // toward this cap.
                if(normalNativeCachePool != null &&
                        normalNativeCachePool.size() < normalNativeCacheLimit) {
                    preloadTask = createPreloadTask(tempEntry);
                    if (null != preloadTask ) {
                        preloadTask.preload();
                    }

                }else {
                    SDKLog.d("mikoto", "原生缓存池pool达到上限..");
                }
            }


        }else {
            if(videoChannelMap != null && videoChannelMap.containsKey(key)) {
                tempEntry = videoChannelMap.get(key);
                SDKLog.e("mikoto", "预加载视频广告.." + key);
                preloadTask = createPreloadTask(tempEntry);
                if (null != preloadTask ) {
                    preloadTask.preload();
                }
            }

        }

    }

    /**
     * A posID that once failed with CUSTOM_ID_NOT_MATCH is stored in the "icp" preference set for
     * its ap. Because preferences persist across launches, that posID keeps this check returning
     * false.
     */
    private boolean entryPosIdValid(ChannelEntry channelEntry) {
        if (channelEntry != null) {
            String posID = channelEntry.getChannelPosID();
            SDKLog.i("mikoto", channelEntry.getChannelNewAp() + " 预加载通道 请求 " + posID);
            // Requires mActivity to be set, otherwise this dereference throws.
            Set<String> idList = SharedPreferenceUtil.getStringSetValue(mActivity.getApplicationContext(), "icp", "" + channelEntry.getChannelNewAp());
            if (idList != null && idList.contains(posID)) {
                SDKLog.d("mikoto", "预加载通道失效...");
                return false;
            } else {
                SDKLog.d("mikoto", "预加载通道正常...");
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * 根据渠道表读取信息
     */
    private PreloadTask createPreloadTask(ChannelEntry entry) {
        // The listener is bound before the task is built, so every load result is routed back into
        // this class's pools.
        if (null != entry && entryPosIdValid(entry)) {
            SDKLog.d(TAG, "create preload task with channel posID : " + entry.getChannelPosID());
            CustomAdAdapter adapter = ProviderFactory.getInstance().getAdapter(mActivity, entry);
            if (null != adapter) {
                adapter.setCustomPreloadListener(new PreloadCustomEventListener(adapter));
                return new PreloadTask(adapter);
            }
        }

        return null;
    }

    /**
     * Also sets mActivity. On the keyed path, it answers true only when the slot for this key is
     * registered and holds an adapter. An unregistered key gives false.
     */
    public boolean haveMatchAdapter(Activity activity, String key, boolean isNormal, boolean useNative) {
        SDKLog.e(TAG, "preload check key " + key + " from " + (isNormal ? "normal" : "video") + " use native " + useNative);
        mActivity = activity;
        if(!StringUtil.isNotEmptyString(key)) {
            SDKLog.e("pre", "key为空 返回false");
            return false;
        }

        if(useNative) {
            //原生广告
            SDKLog.e("pre", "使用自渲染原生. " + key);
            try {
                // With useNative set, any native ap (106-109, 111) answers true if either native pool
                // holds something, whatever ap the cached adapters came from. A non-numeric key is
                // caught and ends in false. Any other ap returns false without checking the slot
                // maps.
                switch (Integer.valueOf(key)) {
                    case 106:
                    case 107:
                    case 108:
                    case 109:
                    case 111:
                        SDKLog.e("pre", "高价数量 " + valuableNativeCachePool.size() + " 或 低价数量 " + normalNativeCachePool.size());
                        if (valuableNativeCachePool.size() <= 0 && normalNativeCachePool.size() <= 0) {
                            return false;
                        }
                        return true;
                    default:
                        break;
                }
            }catch (NumberFormatException e) {
                e.printStackTrace();
            }

        }else {
            //普通类型
            SDKLog.e("pre", "使用普通. " + key);
            // isNormal selects between the normal and the video keyed map. Native pools are not
            // consulted on this branch.
            if(isNormal) {
                SDKLog.e("pre", "使用普通广告缓存. 是否包含: " + normalAdapterCachePool.containsKey(key));
                if(normalAdapterCachePool.containsKey(key)) {
                    SDKLog.e("pre", "使用普通广告缓存. 是否包含: " + (normalAdapterCachePool.get(key) != null));
                    return normalAdapterCachePool.get(key) != null;
                }
            }else {
                SDKLog.e("pre", "使用视频广告缓存. 是否包含: " + (videoAdapterCachePool.get(key) != null));
                if(videoAdapterCachePool.containsKey(key)) {
                    return videoAdapterCachePool.get(key) != null;
                }

            }
        }

        return false;
    }

    /***.
     *  从列表中取出适配器，使用预加载加速展示
     * @param uniqueSharedKey 渠道在广告位下的唯一id
     * @param isNormal 是否为普通类型
     * @return 可预加载适配器
     */
    public CustomAdAdapter getMatchAdapter(String posId, String uniqueSharedKey, boolean isNormal, boolean useValuable, boolean useNative) {
        // A successful match has already consumed the adapter. preLoadSingle then refills the same
        // key, and "PCP" is reported as useValuable_key_posId, for example "true_107_p1".
        CustomAdAdapter adapter = matchAdapter(uniqueSharedKey, isNormal, useValuable, useNative);
        SDKLog.e(TAG, "poll adapter " + posId + " / " + adapter);
        SDKLog.e("pre", "推出预加载好的广告 " + posId + " / " + adapter);
        if (null != adapter) {
            SDKLog.e("pre", "推出后 预加载下一个.");

            preLoadSingle(uniqueSharedKey, isNormal);

            String preloadResult = useValuable + "_" + uniqueSharedKey + "_" + posId;
            ProgressReport.reportCustomEvent(mActivity.getApplicationContext(), "PCP", preloadResult);
        }

        return adapter;
    }


    /**
     * Checks in a fixed order: the valuable pool if allowed, then the plain native pool if
     * allowed, then the keyed slot. The two native pools hand out their head adapter whatever the
     * key is.
     */
    private CustomAdAdapter matchAdapter(String uniqueSharedKey, boolean isNormal, boolean useValuable, boolean useNative) {
        CustomAdAdapter adapter;

        SDKLog.e("pre", "检查使用高价: " + useValuable);
        if(useValuable) {
            /**1 先查找原生高价是否有可推出的广告*/
            if(valuableNativeCachePool != null && valuableNativeCachePool.size() > 0){
                return valuableNativeCachePool.pollFirst();
            }
        }

        SDKLog.e("pre", "检查使用自渲染原生: " + useNative);
        if(useNative) {
            /**2 查找是否有原生低价可推出的广告*/
            if(normalNativeCachePool != null && normalNativeCachePool.size() > 0){
                return normalNativeCachePool.pollFirst();
            }
        }

        SDKLog.e("pre", "检查使用普通: " + isNormal);
        if(isNormal) {
            /**3 查找普通-竞价*/
            if(normalAdapterCachePool != null && normalAdapterCachePool.containsKey(uniqueSharedKey)){
                adapter = normalAdapterCachePool.get(uniqueSharedKey);
                normalAdapterCachePool.put(uniqueSharedKey, null);
                return adapter;

            }
        }else {
            // This branch checks only that the map is non-empty. It returns whatever is stored
            // under the key and then stores null there, which also registers the key if it was
            // absent.
            if(videoAdapterCachePool != null && videoAdapterCachePool.size() > 0){
                adapter = videoAdapterCachePool.get(uniqueSharedKey);
                videoAdapterCachePool.put(uniqueSharedKey, null);
                return adapter;
            }
        }

        return null;
    }

    /***.
     *  检查是否有仅曝光缓存
     */
    public boolean hasOnlyShownCache() {
        // True while at least one only-shown adapter is queued.
        return onlyShownCachePool != null && onlyShownCachePool.size() > 0;
    }

    /***.
     *  取出只展示缓存
     */
    public CustomAdAdapter getOnlyShownCache() {
        // Returns null when the pool is empty.
        return onlyShownCachePool.pollFirst();
    }

    private void reportAdEvent(CustomAdAdapter adapter, String eventId, String posId, String snsKey, String channelKey) {
        // Bidding adapters report together with their eCPM. A null adapter, as passed by the
        // failure callback, always takes the plain report.
        if(null != adapter && adapter instanceof  ICustomBiddingProxy) {
            int ecpmPrice = ((ICustomBiddingProxy) adapter).getECPM();
            SDKLog.v("mikoto", "上报竞价. " + eventId + " ecpm " + ecpmPrice);
            ProgressReport.reportAdEventWithBid(mActivity, posId, snsKey, channelKey, "0", eventId, ecpmPrice);
        }else {
            SDKLog.v("mikoto", "正常上报...");
            ProgressReport.reportAdEvent(mActivity, posId, snsKey, channelKey, "0", eventId);
        }
    }

    /**
     * The limit comes from the normal entry if it exists, otherwise from the video entry. With
     * neither entry, it returns false and valuable adapters fall back to the plain pool.
     */
    public boolean canCacheValuableAdapter() {
        if(normalPreloadEntry != null) {
            SDKLog.e("pre", "是否缓存普通预加载. " + valuableNativeCachePool.size() + " -- " + normalPreloadEntry.getCacheLimit());
            return valuableNativeCachePool.size() < normalPreloadEntry.getCacheLimit();

        }else {
            if(videoPreloadEntry != null) {
                SDKLog.e("pre", "是否缓存视频预加载. " + valuableNativeCachePool.size() + " -- " + videoPreloadEntry.getCacheLimit());
                return valuableNativeCachePool.size() < videoPreloadEntry.getCacheLimit();

            }
        }

        return false;
    }

    /**
     * 按使用形式把预加载成功的适配器放入普通/视频缓存或原生高价/低价缓存池
     */
    private void saveToCachePool(CustomAdAdapter adapter, boolean isValuable) {
        if (null != adapter && adapter.getChannel() != null) {
            // Switches on the channel's use form, not its ap. Keyed forms are stored under the ap
            // according to their placement, native forms go to a native pool, and any other form
            // is dropped.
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
                    SDKLog.e(TAG, "preload normal cache pool put " + adapter.getChannel().getChannelNewAp());
                    if (NORMAL_CACHE_ID.equalsIgnoreCase(adapter.getChannel().getSNSPlacementID())) {
                        normalAdapterCachePool.put("" + adapter.getChannel().getChannelNewAp(), adapter);
                    }
                    if (VIDEO_CACHE_ID.equalsIgnoreCase(adapter.getChannel().getSNSPlacementID())) {
                        videoAdapterCachePool.put("" + adapter.getChannel().getChannelNewAp(), adapter);
                    }
                    break;
                case 106:
                case 107:
                case 108:
                case 109:
                case 111:
                    SDKLog.e(TAG, "preload native cache pool put " + adapter.getChannel().getChannelNewAp());
                    // A valuable adapter beyond the limit goes to the plain pool instead. The
                    // plain native cap is not checked here.
                    if (isValuable && canCacheValuableAdapter()) {
                        cacheValuable(adapter);
                    } else {
                        normalNativeCachePool.addLast(adapter);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Loads with whichever activity is active when the task runs, not with mActivity. With no
     * active activity, the load is skipped and the slot stays empty until the next refresh.
     */
    private class PreloadTask implements Runnable {
        private final CustomAdAdapter adapter;

        private PreloadTask(CustomAdAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void run() {
            SDKLog.e(TAG, "preload load customer..." + adapter.getChannel().getSNSPlacementID());
            Activity activeActivity = SnsApplicationCtrl.getInstance().getActiveActivity();
            if (null != activeActivity) {
                adapter.loadCustomAd(activeActivity);
            } else {
                SDKLog.e(TAG, "active activity is null");
            }
        }

        private void preload() {
            // Hands the task to the SDK worker, so loadCustomAd runs off the caller's thread.
            SDKTaskManager.getInstance().executeWorkTask(this);
        }
    }

    private class PreloadCustomEventListener implements ICustomPreloadEvent {
        private final CustomAdAdapter adapter;

        private PreloadCustomEventListener(CustomAdAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onAdPreloadDone(CustomAdAdapter adapter, String debugExtraStr, String debugAdID) {
            // Uses the adapter passed to the callback, which shadows the field bound at creation.
            if (null != adapter && adapter.getChannel() != null) {
                String SNSPlacement = adapter.getChannel().getSNSPlacementID();
                String channelPosID = adapter.getChannel().getChannelPosID();
                String channelId = "" + adapter.getChannel().getChannelNewAp();

                SDKLog.d(TAG, "channel preload done " + channelPosID + " / " + channelId + " / " + SNSPlacement);
                SDKLog.i("pre", SNSPlacement + "预加载成功 " + channelPosID + " key " + channelId);

                // The "gameAdLog" report is sent only when the callback carries a debug string.
                if (StringUtil.isNotEmptyString(debugExtraStr)) {
                    ProgressReport.reportCustomEvent(mActivity, "gameAdLog", SNSPlacement + "_" +  channelPosID + "_" + debugAdID);
                }

                //预加载成功上报竞价
                reportAdEvent(adapter, "23", channelPosID, SNSPlacement, channelId);
                // For the normal placement, a registered key fills its slot. Otherwise the adapter
                // goes to a native pool, and it counts as valuable only if the global keyword list
                // contains debugExtraStr. For example, with the list ["x"], a debug string of "x"
                // marks the adapter valuable.
                if(SNSPlacement.equalsIgnoreCase(NORMAL_CACHE_ID)) {
                    if(normalAdapterCachePool != null && normalAdapterCachePool.containsKey(channelId)) {
                        SDKLog.i("mikoto", "97位置 存放" + channelId + " 到map");
                        normalAdapterCachePool.put(channelId, adapter);

                    }else {
                        SDKLog.i("mikoto", "97位置 存放 原生 " + channelId + " 到pool");
                        ArrayList<String> cacheKeywordList = GlobalEntryHolder.getInstance().getKeywordList();
                        if(cacheKeywordList != null) {
                            saveToCachePool(adapter, cacheKeywordList.contains(debugExtraStr));

                        }else {
                            saveToCachePool(adapter, false);
                        }
                    }
                }

                if(SNSPlacement.equalsIgnoreCase(VIDEO_CACHE_ID)) {
                    SDKLog.i("mikoto", "98位置 存放" + channelId + " 到map");
                    // A video adapter is kept only when its ap already has a registered slot; any
                    // other video result is dropped.
                    if(videoAdapterCachePool != null && videoAdapterCachePool.containsKey(channelId)) {
                        videoAdapterCachePool.put(channelId, adapter);
                    }
                }

            }
        }

        @Override
        public void onAdPreloadFailed(CustomAdAdapter adapter, ErrorCode errCode, String debugExtraStr) {
            if (null != adapter && adapter.getChannel() != null) {
                String SNSPlacement = adapter.getChannel().getSNSPlacementID();
                String channelPosID = adapter.getChannel().getChannelPosID();
                String channelId = "" + adapter.getChannel().getChannelNewAp();

                SDKLog.e("pre", SNSPlacement + "预加载失败 " + channelPosID);
                SDKLog.e("pre", SNSPlacement + "预加载失败原因 " + errCode.getMsg() + " " + debugExtraStr);
                //预加载失败上报
                reportAdEvent(null, "22", channelPosID, SNSPlacement, channelId);

                // Records the failing posID so that entryPosIdValid rejects this channel on later
                // preloads.
                if(errCode.equals(ErrorCode.CUSTOM_ID_NOT_MATCH)) {
                    SDKLog.i("mikoto",channelId +" 预加载通道 失效的 渠道id " + adapter.getChannel().getChannelPosID());
                    SharedPreferenceUtil.appendStringSetValue(mActivity.getApplicationContext(), "icp", channelId, adapter.getChannel().getChannelPosID());
                }

                if (StringUtil.isNotEmptyString(debugExtraStr)) {
                    // The pattern "[|]" splits on a literal bar. "E1|d" with placement 97 and
                    // posID P gives "E1|97|P|d", while "E1" alone gives "E1|97|P". Segments after
                    // the second are left out.
                    String[] split = debugExtraStr.split("[|]");
                    if (null != split) {
                        String result;
                        if (split.length > 1) {
                            result = String.format("%s|%s|%s|%s", split[0], SNSPlacement, channelPosID, split[1]);
                        } else {
                            result = String.format("%s|%s|%s", split[0], SNSPlacement, channelPosID);
                        }
                        ProgressReport.reportCustomEvent(mActivity, "ADSDK", result);
                    }
                }
            }
        }
    }
}
