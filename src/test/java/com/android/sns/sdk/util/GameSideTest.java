/*
 * Robolectric tests that drive the SDK's app-side helpers against the stubbed Unity classes and
 * the shipped assets. They cover activity tracking in SnsApplicationCtrl, DebugCalculate's counts,
 * intent building, the plugin-name hand-off, reflective Unity and static calls, properties loading
 * and URL building. Several of these objects are process-wide singletons or static lists, such as
 * the PropertiesUtils cache and UnityPlayer's messages. So tests either read them relative to a
 * baseline taken first, or put back what they change. mikotoLogs gathers what the code logged
 * under the "mikoto" tag, for the tests that check log output.
 */
package com.android.sns.sdk.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.ArrayMap;

import com.android.sns.sdk.TestSupport;
import com.android.sns.sdk.activity.SnsProxyActivity;
import com.android.sns.sdk.base.GameLifecycleSubscriber;
import com.android.sns.sdk.base.SnsApplicationCtrl;
import com.android.sns.sdk.constant.Constants;
import com.android.sns.sdk.plugs.local.PluginLoader;
import com.android.sns.sdk.ref.ReflectHelper;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameSideTest {
    /**
     * Set per test instance, after Robolectric has built the application for that test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void lifecycleTracksGameAndFrontActivityAndFeedsSubscribers() {
        SnsApplicationCtrl ctrl = SnsApplicationCtrl.getInstance();
        ctrl.init(app);
        List<String> seen = new ArrayList<>();
        // Only the created and stopped callbacks are overridden, so pause, resume and destroy
        // leave no entry in seen.
        ctrl.subscribeGameLifecycle(Constants.UNITY_ACTIVITY_NAME, new GameLifecycleSubscriber() {
            @Override
            protected void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                seen.add("created");
            }

            @Override
            protected void onActivityStopped(Activity activity) {
                seen.add("stopped");
            }
        });
        ActivityController<UnityPlayerActivity> game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // After setup (create, start, resume) the Unity activity is expected as both the game
        // activity and the front one.
        assertSame(game.get(), ctrl.getGameActivity());
        assertSame(game.get(), ctrl.getActiveActivity());

        game.pause().stop();
        // A plain activity coming to the front should take over the active slot while the stopped
        // game stays the game activity.
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(other, ctrl.getActiveActivity());
        assertSame(game.get(), ctrl.getGameActivity());
        // The order matters: created must come before stopped.
        assertEquals(List.of("created", "stopped"), seen);

        game.destroy();
        // Destroying the game is expected to drop its reference rather than keep a dead activity.
        assertNull(ctrl.getGameActivity());
    }

    @Test
    @Config(instrumentedPackages = "com.android.sns.sdk.util") // its clock is Robolectric's
    public void debugCalculateCountsPerMinuteOverTheGameSpan() {
        SnsApplicationCtrl.getInstance().init(app);
        DebugCalculate calculate = DebugCalculate.getInstance();
        calculate.initCalculate();
        ActivityController<UnityPlayerActivity> game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        for (int i = 0; i < 7; i++) {
            calculate.calculate("banner", "click");
        }
        // The clock moves while the game is still running, because game.pause().stop() comes after
        // it and closes the span that the per-minute rate uses.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(150));
        game.pause().stop();
        // Clearing here leaves only what logResult writes.
        ShadowLog.clear();
        calculate.logResult();
        // The failure message prints every mikoto line, so a wrong rate shows its actual text.
        assertTrue(mikotoLogs().toString(), mikotoLogs().contains("banner 位置 click 事件 7 次, 平均每分钟 4"));
    }

    @Test
    public void debugOffCountsAndLogsNothing() throws Exception {
        // The private soft-referenced cache is edited in place to turn debug off without changing
        // the shipped asset. getConfigProperty on the next line loads that cache first.
        Field field = PropertiesUtils.class.getDeclaredField("propertiesCache");
        field.setAccessible(true);
        PropertiesUtils cfg = PropertiesUtils.getConfigProperty();
        // This also guards the restore in finally: the test only runs when the shipped value is
        // "true".
        assertEquals("true", cfg.getProperty("debug"));
        ArrayMap<String, String> values = ((SoftReference<ArrayMap<String, String>>) field.get(cfg)).get();
        values.put("debug", "false");
        try {
            DebugCalculate.getInstance().initCalculate();
            DebugCalculate.getInstance().calculate("banner", "click");
            ShadowLog.clear();
            DebugCalculate.getInstance().logResult();
            // With debug off, logResult is expected to write no mikoto line at all.
            assertEquals(List.of(), mikotoLogs());
        } finally {
            // Restored because the cache outlives this test, and later tests expect debug on.
            values.put("debug", "true");
        }
    }

    /**
     * Messages come back in logging order, and the list is empty when nothing was logged under the
     * tag.
     */
    private static List<String> mikotoLogs() {
        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("mikoto")) {
            logs.add(item.msg);
        }
        return logs;
    }

    @Test
    public void intentsStartTheGameAndTheProxyActivity() {
        Activity game = TestSupport.startGame();
        // The next started activity is expected to carry the Unity activity class name from
        // Constants.
        IntentUtil.startGameActivity(game);
        assertEquals(Constants.UNITY_ACTIVITY_NAME,
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());

        // The three bundle arguments are expected under the keys Sid, Cid and st, checked below.
        IntentUtil.startProxyActivity(app, "splash", "show", IntentUtil.createBundleExtra("97", "mi_banner", 5L));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SnsProxyActivity.class.getName(), intent.getComponent().getClassName());
        // The resolve check shows that the proxy activity is declared in the manifest that the
        // test runs with.
        assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
        assertEquals("splash", intent.getStringExtra("where"));
        assertEquals("show", intent.getStringExtra("state"));
        Bundle ext = intent.getBundleExtra("ext");
        assertEquals("97", ext.getString("Sid"));
        assertEquals("mi_banner", ext.getString("Cid"));
        assertEquals(5L, ext.getLong("st"));
    }

    @Test
    public void pluginLoaderHandsOnThePluginNames() {
        List<String> names = new ArrayList<>();
        // with takes a callback for the class-name array, and loadNewPlugin is what passes the
        // names to it.
        PluginLoader.getInstance().with(classNames -> names.addAll(List.of(classNames))).loadNewPlugin();
        // Exactly four names are expected, in advert, login, payment, analyse order.
        assertEquals(List.of(Constants.ADVERT_PLUGIN_REMOTE, Constants.LOGIN_PLUGIN_REMOTE,
                Constants.PAYMENT_PLUGIN_REMOTE, Constants.ANALYSE_PLUGIN_REMOTE), names);
    }

    @Test
    public void unityMessagesReachThePlayer() {
        // UnityPlayer's message list is static and shared across tests, so only the messages after
        // this count are compared.
        int before = UnityPlayer.getSentMessages().size();
        ReflectHelper.Unity.sendMessageToUnity("login_ok");
        ReflectHelper.Unity.sendMessageToUnityNew("mi", "paid", "sku1");
        ReflectHelper.Unity.sentCompanyToUnity("company");
        List<String> sent = UnityPlayer.getSentMessages();
        // The new-style message joins its three arguments with underscores, for example "mi",
        // "paid", "sku1" gives mi_paid_sku1.
        assertArrayEquals(new String[]{"SnsSdkReceiver.OnSdkMessage(login_ok)",
                "SnsSdkReceiver.OnSdkMessageNew(mi_paid_sku1)",
                "SnsSdkReceiver.OnCompanyMessage(company)"}, sent.subList(before, sent.size()).toArray());
    }

    @Test
    public void staticMethodsAreCalledWithTheirArguments() {
        // One call finds the class by its name string and the other by its Class object. Each
        // passes its trailing arguments on to the static method.
        assertEquals("404|timeout", ReflectHelper.Static.invokeMethodWithReturn(StringUtil.class.getName(),
                "formatErrorCode", 404, "timeout"));
        assertEquals("userName", ReflectHelper.Static.invokeMethodWithReturn(StringUtil.class, "lineToHump", "USER_NAME"));
    }

    @Test
    public void propertiesLoadTheShippedAssets() {
        assertEquals("true", PropertiesUtils.getConfigProperty().getProperty("902"));
        assertEquals("10086", PropertiesUtils.getPropertiesOrCreate("mi").getProperty("id"));
        // The company properties are expected to load, but without an id key, so null rather than
        // an exception.
        assertNull(PropertiesUtils.getPropertiesOrCreate(PropertiesUtils.COMPANY_PROPERTIES_NAME).getProperty("id"));
    }

    @Test
    public void urlsComeFromConstantsMetaDataAndVersion() {
        assertEquals("http://127.0.0.1:18765/age/10086_7_3018", StringUtil.buildAgeUrl(app));
        assertEquals("http://127.0.0.1:18765/report", StringUtil.buildRequestURL("report"));
        // The t argument ("99") is expected last in the preload query.
        assertEquals("http://127.0.0.1:18765/preload?app=10086&company=7&ver=1.0.0&t=99",
                StringUtil.buildPreloadUrl(app, "99"));
        // These direct calls are expected to agree with the reflective ones in
        // staticMethodsAreCalledWithTheirArguments.
        assertEquals("userName", StringUtil.lineToHump("USER_NAME"));
        assertEquals("404|timeout", StringUtil.formatErrorCode(404, "timeout"));
    }
}
