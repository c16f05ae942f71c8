/*
 * Runs SDK work on one background thread. Tasks execute one at a time in the order they were
 * submitted, so a slow request delays every later one. The single instance, and with it the
 * executor, is built on the first getInstance call.
 */
package com.android.sns.sdk.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SDK 的工作线程
 */
public final class SDKTaskManager {
    private final ExecutorService workExecutor = Executors.newSingleThreadExecutor();

    private SDKTaskManager() {
        if (TaskHolder.MANAGER != null) {
            throw new RuntimeException("class not allow new instance");
        }
    }

    public static SDKTaskManager getInstance() {
        return TaskHolder.MANAGER;
    }

    public void executeWorkTask(Runnable task) {
        workExecutor.execute(task);
    }

    private static class TaskHolder {
        private static volatile SDKTaskManager MANAGER = new SDKTaskManager();
    }
}
