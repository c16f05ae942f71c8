package com.android.sns.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.sns.sdk.base.SnsApplicationCtrl;
import com.unity3d.player.UnityPlayerActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** What the game does in every test: hooks the SDK to the application and opens its activity. */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * init must come before the activity is built, so the SDK sees it start.
     */
    public static Activity startGame() {
        SnsApplicationCtrl.getInstance().init(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    /** Runs the main looper until the condition holds, for work that the SDK's threads post. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // 500 tries with a 20 ms sleep give about 10 s. Each try first runs posted main-looper
        // work that may change the condition.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached in 10 s");
    }
}
