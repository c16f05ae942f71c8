/*
 * Runs the SDK end to end under Robolectric as a game would, and prints each result instead of
 * asserting it. A local SnsServerStub answers the law and age URLs, and UnityPlayerActivity stands
 * as the game screen. The steps build on each other. The age fetched with the law documents
 * decides the age icon. The consent cover is passed before any ads. MiInitProxy initializes the ad
 * SDK before a banner is preloaded. The server's collected reports are printed last.
 */
package com.android.sns.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.android.sns.sdk.base.LawFileLoader;
import com.android.sns.sdk.base.SnsApplicationCtrl;
import com.android.sns.sdk.decompose.SNSGameApi;
import com.android.sns.sdk.entry.PreLoadEntry;
import com.android.sns.sdk.net.RequestParams;
import com.android.sns.sdk.plugs.ad.ctrl.SnsAdPreLoader;
import com.android.sns.sdk.plugs.ad.proxy.CustomAdAdapter;
import com.android.sns.sdk.plugs.local.PluginLoader;
import com.android.sns.sdk.plugs.remote.IAdPluginEventListener;
import com.android.sns.sdk.ref.ReflectHelper;
import com.android.sns.sdk.remote.plugs.ad.proxy.adapter.MiInitProxy;
import com.android.sns.sdk.remote.plugs.ad.proxy.mi.MiGlobalInfo;
import com.android.sns.sdk.stub.SnsServerStub;
import com.android.sns.sdk.ui.dialog.SnsDialog;
import com.android.sns.sdk.ui.view.AgeGradeIcon;
import com.android.sns.sdk.util.DebugCalculate;
import com.android.sns.sdk.util.IntentUtil;
import com.android.sns.sdk.util.ResIdentify;
import com.android.sns.sdk.util.StringUtil;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Starts the SDK the way a Unity game does and prints what it gives back; run it with
 * {@code mvn -B test -Dtest=SdkExample}. Robolectric is the host, the game's part is below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.android.sns.sdk.util") // DebugCalculate runs on Robolectric's clock
public class SdkExample {

    /**
     * Prefixes every line so the example's output can be picked out of the test log.
     */
    private static void print(String what, Object result) {
        System.out.println("[SdkExample] " + what + ": " + result);
    }

    @Test
    public void runTheSdkAsAGameDoes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SnsApplicationCtrl.getInstance().init(app);
        // Each answer is keyed by the exact URL the SDK builds, so the stub serves the privacy
        // text, the agreement text and an age of 12.
        SnsServerStub server = SnsServerStub.start()
                .answer(RequestParams.buildProtoUrl(LawFileLoader.DETAIL_PRIVACY), "隐私政策：本游戏不收集个人信息。")
                .answer(RequestParams.buildProtoUrl(LawFileLoader.DETAIL_PROTO), "用户协议：请文明游戏。")
                .answer(StringUtil.buildAgeUrl(app), "{\"result\":{\"age\":12,\"content\":\"本游戏适合12岁以上用户。\"}}");
        DebugCalculate.getInstance().initCalculate();
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        Activity game = controller.get();
        print("game activity", SnsApplicationCtrl.getInstance().getGameActivity());

        LawFileLoader.requestAllLawDetail(app);
        // The fetches finish off the main thread, so await idles the main looper and polls until
        // all three documents are on disk, failing after about 10 seconds.
        TestSupport.await(() -> LawFileLoader.cachedLawFileOnDisk(app, LawFileLoader.DETAIL_PRIVACY)
                && LawFileLoader.cachedLawFileOnDisk(app, LawFileLoader.DETAIL_PROTO)
                && LawFileLoader.cachedLawFileOnDisk(app, LawFileLoader.DETAIL_AGE));
        print("law documents on disk", "privacy, proto, appropriate");
        SnsDialog.showDetailFromDisk(game, LawFileLoader.DETAIL_PROTO);
        // The dialog is posted to the main looper, so the looper is idled before the latest dialog
        // is read.
        shadowOf(game.getMainLooper()).idle();
        print("user agreement dialog", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // The age answer stored 12 under age in the imp preferences, so the icon built here is the
        // one for age 12; the default 0 would mean the answer never arrived.
        int age = app.getSharedPreferences("imp", 0).getInt("age", 0);
        AgeGradeIcon icon = new AgeGradeIcon(game, age);
        icon.showIcon(game, null);
        shadowOf(game.getMainLooper()).idle();
        FrameLayout content = game.findViewById(android.R.id.content);
        // The icon is read as the last child of the content view, which is also the view clicked
        // next.
        print("age icon for age " + age, content.getChildAt(content.getChildCount() - 1));
        content.getChildAt(content.getChildCount() - 1).performClick();
        shadowOf(game.getMainLooper()).idle();
        print("age icon click shows", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        SNSGameApi.showDecomposeCover(game, () -> print("consent cover", "closed, the game starts"));
        shadowOf(game.getMainLooper()).idle();
        // Without the ticked box the start button only shows a toast, and the cover stays up.
        game.findViewById(ResIdentify.getIDIdentify(game, "decompose_start_btn")).performClick();
        print("start without consent", ShadowToast.getTextOfLatestToast());
        ((CheckBox) game.findViewById(ResIdentify.getIDIdentify(game, "decompose_checkbox"))).setChecked(true);
        // With the box ticked, this click closes the cover and runs the callback given to
        // showDecomposeCover.
        game.findViewById(ResIdentify.getIDIdentify(game, "decompose_start_btn")).performClick();

        // The ad SDK must be initialized first, because a load tried before init fails and is only
        // reported.
        new MiInitProxy().initCustomSDK(game);
        print("Xiaomi ad SDK initialized", MiGlobalInfo.getInstance().isAdvertInit());
        String banner = "{\"ap\":101,\"posId\":\"mi_banner_home\",\"placement\":\"97\",\"useForm\":101,"
                + "\"adapter\":\"com.android.sns.sdk.remote.plugs.ad.proxy.adapter.MiBannerAdapter\"}";
        SnsAdPreLoader loader = SnsAdPreLoader.getInstance();
        // The channel's placement 97 equals the entry id, and its ap 101 is the key that
        // haveMatchAdapter and getMatchAdapter use below.
        loader.initChannelAdapter(game, new ArrayList<>(Arrays.asList(new PreLoadEntry(
                "{\"id\":\"97\",\"enable\":true,\"interval\":600,\"cacheLimit\":2,\"channels\":[" + banner + "]}"))));
        loader.preLoadAll();
        // Preloading is asynchronous, so an adapter is taken only once one for ap 101 is ready.
        TestSupport.await(() -> loader.haveMatchAdapter(game, "101", true, false));
        CustomAdAdapter adapter = loader.getMatchAdapter("home", "101", true, false, false);
        print("preloaded banner handed out", adapter.getClass().getSimpleName() + " ready " + adapter.isReady());
        adapter.setAdEventListener(new IAdPluginEventListener() {
            public void onAdShow() { print("banner event", "shown"); }
            public void onAdClick() { print("banner event", "clicked"); }
            public void onAdClose() { print("banner event", "closed"); }
        });
        adapter.showAd(game, 0);

        PluginLoader.getInstance().with(names -> print("plug-ins", Arrays.toString(names))).loadNewPlugin();
        ReflectHelper.Unity.sendMessageToUnity("sdk_ready");

        for (int i = 0; i < 5; i++) {
            DebugCalculate.getInstance().calculate("banner", "show");
        }
        // Moves Robolectric's clock, which DebugCalculate reads, two minutes ahead before the
        // activity pauses and stops.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
        controller.pause().stop();
        // Earlier log lines are dropped, so only what logResult writes under the mikoto tag is
        // printed.
        ShadowLog.clear();
        DebugCalculate.getInstance().logResult();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("mikoto")) {
            print("debug count", item.msg);
        }

        IntentUtil.startProxyActivity(app, "home", "resume", IntentUtil.createBundleExtra("97", "mi_banner_home", 1L));
        // Robolectric records started activities instead of launching them, so the intent is read
        // back from the application's shadow.
        print("proxy activity started", shadowOf(app).getNextStartedActivity());

        // Reports are sent in the background, so the example waits for at least three before
        // printing them and stopping the server.
        TestSupport.await(() -> server.getReports().size() >= 3);
        for (String report : server.getReports()) {
            print("server got report", report);
        }
        server.stop();
    }
}
