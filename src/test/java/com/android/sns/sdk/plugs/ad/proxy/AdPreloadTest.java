/*
 * Tests the ad preload path of SnsAdPreLoader with MiBannerAdapter channels, a stubbed ad SDK and
 * an SnsServerStub that collects the report URLs sent. Setup clears MiGlobalInfo's init flag,
 * initializes through MiInitProxy and drains the SDK work queue. The tests cover a banner from
 * preload to hand-out and display, and a load before init. They cover an error that marks a posId
 * to skip, and valuable adapters handed out by valuableIndex. They also cover the newest-first
 * cache of shown-only adapters.
 */
package com.android.sns.sdk.plugs.ad.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.LinearLayout;

import com.android.sns.sdk.TestSupport;
import com.android.sns.sdk.entry.ChannelEntry;
import com.android.sns.sdk.entry.PreLoadEntry;
import com.android.sns.sdk.plugs.ad.ctrl.ProviderFactory;
import com.android.sns.sdk.plugs.ad.ctrl.SnsAdPreLoader;
import com.android.sns.sdk.plugs.remote.IAdPluginEventListener;
import com.android.sns.sdk.remote.plugs.ad.proxy.adapter.MiInitProxy;
import com.android.sns.sdk.remote.plugs.ad.proxy.mi.MiGlobalInfo;
import com.android.sns.sdk.stub.SnsServerStub;
import com.android.sns.sdk.task.SDKTaskManager;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.bannermimo.MMAdBanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdPreloadTest {
    private static final String MI_BANNER =
            "com.android.sns.sdk.remote.plugs.ad.proxy.adapter.MiBannerAdapter";

    private final SnsAdPreLoader loader = SnsAdPreLoader.getInstance();
    private SnsServerStub server;
    private Activity game;

    @Before
    public void start() throws Exception {
        server = SnsServerStub.start();
        game = TestSupport.startGame();
        MiGlobalInfo.getInstance().setAdvertInit(false);
        new MiInitProxy().initCustomSDK(game);
        drainWorker(); // loads that an earlier test left queued run now, not later
    }

    @After
    public void stop() {
        server.stop();
    }

    private static String channel(int ap, String posId, String placement, int index) {
        // useForm is set equal to ap, so channel(101, "mi_banner", "97", 0) yields ap and useForm
        // 101, posId mi_banner, placement 97 and valuableIndex 0.
        return String.format("{\"ap\":%d,\"posId\":\"%s\",\"placement\":\"%s\",\"useForm\":%d,"
                + "\"adapter\":\"%s\",\"valuableIndex\":%d}", ap, posId, placement, ap, MI_BANNER, index);
    }

    private static ArrayList<PreLoadEntry> entries(String normalChannel) {
        // Entry 97 is enabled with the given channel; entry 98 is disabled and holds an ap 110
        // channel that no test asks for.
        return new ArrayList<>(Arrays.asList(
                new PreLoadEntry("{\"id\":\"97\",\"enable\":true,\"interval\":3600,\"cacheLimit\":2,"
                        + "\"channels\":[" + normalChannel + "]}"),
                new PreLoadEntry("{\"id\":\"98\",\"enable\":false,\"channels\":["
                        + channel(110, "mi_video", "98", 0) + "]}")));
    }

    private void awaitReport(String part) throws InterruptedException {
        try {
            // On timeout the error lists every report received, so a failure shows what was sent
            // instead.
            TestSupport.await(() -> server.getReports().stream().anyMatch(r -> r.contains(part)));
        } catch (AssertionError e) {
            throw new AssertionError(part + " not in " + server.getReports());
        }
    }

    private void drainWorker() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // Queues a no-op task on the SDK work queue and waits up to 10 seconds for it to run; the
        // idle that follows delivers what that work posted to the main thread.
        SDKTaskManager.getInstance().executeWorkTask(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        shadowOf(game.getMainLooper()).idle();
    }

    @Test
    public void initPreloadHandOutAndShowAMiBanner() throws Exception {
        assertTrue(MiGlobalInfo.getInstance().isAdvertInit());
        awaitReport("/report/point?app=10086&c=二次初始化成功");

        loader.initChannelAdapter(game, entries(channel(101, "mi_banner", "97", 0)));
        loader.preLoadAll();
        TestSupport.await(() -> loader.haveMatchAdapter(game, "101", true, false));
        // p, s and k carry the channel's posId mi_banner, placement 97 and ap 101.
        awaitReport("p=mi_banner&s=97&k=101&st=0&e=23");

        CustomAdAdapter adapter = loader.getMatchAdapter("game_pos", "101", true, false, false);
        assertTrue(adapter.isReady());
        // Handing an adapter out sends a report whose c value contains ap 101 and the position
        // name game_pos.
        awaitReport("e=PCP&c=false_101_game_pos");

        List<String> events = new ArrayList<>();
        adapter.setAdEventListener(new IAdPluginEventListener() {
            public void onAdShow() { events.add("show"); }
            public void onAdClick() { events.add("click"); }
            public void onAdClose() { events.add("close"); }
        });
        adapter.showAd(game, 0);
        // The shown banner is a LinearLayout in the adapter's container: its first child clicks,
        // its second closes, and closing empties the container.
        LinearLayout banner = (LinearLayout) adapter.container.getChildAt(0);
        banner.getChildAt(0).performClick();
        banner.getChildAt(1).performClick();
        assertEquals(Arrays.asList("show", "click", "close"), events);
        assertEquals(0, adapter.container.getChildCount());
    }

    @Test
    public void loadBeforeInitFailsAndIsReported() throws Exception {
        // Clearing the flag after setup's init makes this load fail; the report's c value joins
        // 1001, placement, posId and message with |.
        MiGlobalInfo.getInstance().setAdvertInit(false);
        loader.initChannelAdapter(game, entries(channel(105, "mi_early", "97", 0)));
        loader.preLoadSingle("105", true);
        awaitReport("p=mi_early&s=97&k=105&st=0&e=22");
        awaitReport("e=ADSDK&c=1001|97|mi_early|广告SDK未初始化");
        assertFalse(loader.haveMatchAdapter(game, "105", true, false));
    }

    @Test
    public void idMismatchIsRecordedAndSkippedNextTime() throws Exception {
        loader.initChannelAdapter(game, entries(channel(103, "mi_wrong", "97", 0)));
        // The next stubbed banner load fails with -300; the | inside the message does not reach
        // the report, which uses | between fields.
        MMAdBanner.setNextLoadError(new MMAdError(-300, "slot | type", "40019"));
        loader.preLoadSingle("103", true);
        awaitReport("e=ADSDK&c=-300|97|mi_wrong|slot type 40019");
        // The failing posId is stored in the icp preferences as a string set under its ap, 103.
        assertEquals(new java.util.HashSet<>(Arrays.asList("mi_wrong")),
                game.getSharedPreferences("icp", 0).getStringSet("103", null));

        // A second preload of 103 skips mi_wrong, and draining the worker shows that no adapter
        // arrives later.
        loader.preLoadSingle("103", true);
        drainWorker();
        assertFalse(loader.haveMatchAdapter(game, "103", true, false));
    }

    @Test
    public void nativePoolsHandOutValuableOrderFirst() throws Exception {
        loader.initChannelAdapter(game, entries(channel(106, "mi_native", "97", 0)));
        loader.preLoadSingle("106", true);
        TestSupport.await(() -> loader.haveMatchAdapter(game, "106", true, true));

        ProviderFactory factory = ProviderFactory.getInstance();
        // The ap 107 adapters get valuableIndex 3, 1 and 2 and are cached out of index order.
        CustomAdAdapter third = factory.getAdapter(game, new ChannelEntry(channel(107, "v3", "97", 3)));
        CustomAdAdapter first = factory.getAdapter(game, new ChannelEntry(channel(107, "v1", "97", 1)));
        CustomAdAdapter second = factory.getAdapter(game, new ChannelEntry(channel(107, "v2", "97", 2)));
        // Room is reported before caching and none after two adapters, yet cacheValuable still
        // takes the third.
        assertTrue(loader.canCacheValuableAdapter());
        loader.cacheValuable(third);
        loader.cacheValuable(first);
        assertFalse(loader.canCacheValuableAdapter());
        loader.cacheValuable(second);

        // The lookups return the cached ap 107 adapters in valuableIndex order 1, 2, 3, not in the
        // order they were cached.
        assertSame(first, loader.getMatchAdapter("p", "107", true, true, true));
        assertSame(second, loader.getMatchAdapter("p", "107", true, true, true));
        assertSame(third, loader.getMatchAdapter("p", "107", true, true, true));
        // With the fourth argument false, the lookup for ap 106 gets the preloaded mi_native
        // adapter.
        CustomAdAdapter low = loader.getMatchAdapter("p", "106", true, false, true);
        assertEquals("mi_native", low.getChannel().getChannelPosID());
    }

    @Test
    public void onlyShownCacheGivesNewestFirst() {
        ProviderFactory factory = ProviderFactory.getInstance();
        CustomAdAdapter older = factory.getAdapter(game, new ChannelEntry(channel(101, "a", "97", 0)));
        CustomAdAdapter newer = factory.getAdapter(game, new ChannelEntry(channel(101, "b", "97", 0)));
        // Shown-only adapters come back newest first, and null once the cache is empty.
        loader.cacheOnlyShown(older);
        loader.cacheOnlyShown(newer);
        assertTrue(loader.hasOnlyShownCache());
        assertSame(newer, loader.getOnlyShownCache());
        assertSame(older, loader.getOnlyShownCache());
        assertNull(loader.getOnlyShownCache());
    }
}
