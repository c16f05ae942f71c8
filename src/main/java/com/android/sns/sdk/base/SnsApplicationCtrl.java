/*
 * Tracks the most recently resumed activity and the Unity player activity through the
 * application's activity lifecycle callbacks. It also forwards created and stopped events to
 * subscribers registered under an activity class name. init must run with the Application before
 * anything is tracked; until then both getters return null. Both activities are held through weak
 * references, so this tracker alone does not keep them alive, and onActivityDestroyed clears a
 * reference whose activity is going away. The subscriber map is guarded by the instance lock, and
 * dispatch loops over a copy.
 */
package com.android.sns.sdk.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.android.sns.sdk.constant.Constants;
import com.android.sns.sdk.util.SDKLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 监听应用的activity生命周期：前台activity、游戏activity与生命周期订阅
 */
public final class SnsApplicationCtrl implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "SnsApplicationCtrl";

    /**
     * Keyed by the fully qualified name from getClass().getName(). Each list holds a subscriber at
     * most once, judged by equals.
     */
    private final Map<String, ArrayList<GameLifecycleSubscriber>> subscribers = new HashMap<>();

    private WeakReference<Activity> activeActivity;
    private WeakReference<Activity> gameActivity;

    /**
     * Throws on any construction after the holder has built its instance, reflection included. The
     * holder's own first construction sees CTRL still null.
     */
    private SnsApplicationCtrl() {
        if (CtrlHolder.CTRL != null) {
            throw new RuntimeException("class not allow new instance");
        }
    }

    public static SnsApplicationCtrl getInstance() {
        return CtrlHolder.CTRL;
    }

    /**
     * 由游戏的 Application 调用一次
     */
    public void init(Application application) {
        SDKLog.i(TAG, "hook application lifecycle...");
        // Each registration adds this object to the Application's callback list again, so calling
        // init twice would deliver every event twice.
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * Creates the list on the first subscription for a class name. A subscriber already in the
     * list is ignored, so repeated calls have no further effect.
     */
    public synchronized void subscribeGameLifecycle(String activityClassName,
            GameLifecycleSubscriber subscriber) {
        ArrayList<GameLifecycleSubscriber> list = subscribers.get(activityClassName);
        if (list == null) {
            list = new ArrayList<>();
            subscribers.put(activityClassName, list);
        }
        if (!list.contains(subscriber)) {
            list.add(subscriber);
        }
    }

    /**
     * Null before any Unity activity was created, after it was destroyed, or once the weak
     * reference was cleared.
     */
    public Activity getGameActivity() {
        return gameActivity == null ? null : gameActivity.get();
    }

    public Activity getActiveActivity() {
        return activeActivity == null ? null : activeActivity.get();
    }

    /**
     * Returns a copy, or an empty list, so dispatch runs outside the lock. A subscriber that
     * subscribes during its own callback does not disturb the loop.
     */
    private synchronized ArrayList<GameLifecycleSubscriber> subscribersOf(Activity activity) {
        ArrayList<GameLifecycleSubscriber> list = subscribers.get(activity.getClass().getName());
        return list == null ? new ArrayList<GameLifecycleSubscriber>() : new ArrayList<>(list);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Only an exact class-name match becomes the game activity; a subclass with another name
        // does not.
        if (Constants.UNITY_ACTIVITY_NAME.equals(activity.getClass().getName())) {
            gameActivity = new WeakReference<>(activity);
        }
        for (GameLifecycleSubscriber subscriber : subscribersOf(activity)) {
            subscriber.onActivityCreated(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Every resume overwrites this, so it names the last activity resumed, even after that
        // activity has paused.
        activeActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (GameLifecycleSubscriber subscriber : subscribersOf(activity)) {
            subscriber.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Identity comparison: a reference is cleared only if it points at this very activity. A
        // newer activity's reference survives an older activity being destroyed later.
        if (getGameActivity() == activity) {
            gameActivity = null;
        }
        if (getActiveActivity() == activity) {
            activeActivity = null;
        }
    }

    /**
     * CTRL is built when this holder class is first loaded, which happens on the first getInstance
     * call.
     */
    private static class CtrlHolder {
        private static volatile SnsApplicationCtrl CTRL = new SnsApplicationCtrl();
    }
}
