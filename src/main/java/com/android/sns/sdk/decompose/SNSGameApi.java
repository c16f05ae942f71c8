/*
 * Entry points for the cover layer. showDecomposeCover reads a JSON config from the
 * "decompose_cover" asset on the UI thread and shows a DecomposeCoverView built from it. The
 * package-private helpers read on/off switches from the config properties, open the privacy or
 * agreement text saved on disk, or send "showMoreGame" to Unity. The dialog helpers use the
 * tracked game activity, so they show nothing until the Unity activity has been created.
 */
package com.android.sns.sdk.decompose;

import android.app.Activity;

import com.android.sns.sdk.base.LawFileLoader;
import com.android.sns.sdk.base.SnsApplicationCtrl;
import com.android.sns.sdk.ref.ReflectHelper;
import com.android.sns.sdk.ui.dialog.SnsDialog;
import com.android.sns.sdk.util.PropertiesUtils;
import com.android.sns.sdk.util.StreamUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * 游戏调用的掩护层接口
 */
public final class SNSGameApi {
    private static final String COVER_SETTINGS = "decompose_cover";

    private SNSGameApi() {
        throw new RuntimeException("class don't need new instance");
    }

    /**
     * 按 assets 中的掩护层配置构建并展示掩护层
     */
    public static void showDecomposeCover(final Activity activity,
            final SnsDecomposeCoverLayout.CloseListener listener) {
        // Reading the asset and building the view both happen on the UI thread, where the view
        // must be created.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject(StreamUtil.readString(
                            activity.getAssets().open(COVER_SETTINGS)));
                    SnsDecomposeCoverLayout cover = new DecomposeCoverView(activity, json);
                    cover.setCloseListener(listener);
                    cover.showCoverView(activity);
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * cfg 中该 id 的开关，"true" 为开
     */
    static boolean getIdState(String id) {
        // The comparison ignores case. A missing key gives null and so false, and so does any
        // other text, such as "1" or "yes".
        return "true".equalsIgnoreCase(PropertiesUtils.getConfigProperty().getProperty(id));
    }

    static void showPrivacyDialog() {
        // Passes null once the game activity is gone; SnsDialog then only logs a warning.
        SnsDialog.showDetailFromDisk(SnsApplicationCtrl.getInstance().getGameActivity(),
                LawFileLoader.DETAIL_PRIVACY);
    }

    static void showAboutDialog() {
        SnsDialog.showDetailFromDisk(SnsApplicationCtrl.getInstance().getGameActivity(),
                LawFileLoader.DETAIL_PROTO);
    }

    static void showMoreGame() {
        ReflectHelper.Unity.sendMessageToUnity("showMoreGame");
    }
}
