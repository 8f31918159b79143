/*
 * Routes Runnables either to the main thread through a Handler or to one of three executors built
 * on daemon threads. The executors are an unbounded cached pool, a single ordered worker and a
 * fixed pool of four threads. All are created when the class loads and are never shut down.
 */
package com.dramelia.android.smartcommunity.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 线程调度：主线程、公共线程池、单线程、网络线程池
 */
public class Dispatcher {
    private static final Handler UI = new Handler(Looper.getMainLooper());
    /**
     * Daemon threads do not keep the process's JVM alive when only they remain.
     */
    private static final ThreadFactory DAEMON = r -> {
        Thread thread = new Thread(r);
        thread.setDaemon(true);
        return thread;
    };
    /**
     * Grows without limit and reuses idle threads.
     */
    private static final ExecutorService COMMON = Executors.newCachedThreadPool(DAEMON);
    /**
     * Tasks run one at a time, in submission order.
     */
    private static final ExecutorService SINGLE = Executors.newSingleThreadExecutor(DAEMON);
    /**
     * At most four tasks run at once; the rest wait in the queue.
     */
    private static final ExecutorService HTTP = Executors.newFixedThreadPool(4, DAEMON);

    public static boolean isOnUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void runOnUiThread(Runnable runnable) {
        // On the main thread the task runs before this method returns; elsewhere it is only
        // queued, so the caller continues first.
        if (isOnUiThread()) {
            runnable.run();
        } else {
            UI.post(runnable);
        }
    }

    /**
     * Always posts, even from the main thread; the delay is in milliseconds.
     */
    public static void delayRunOnUiThread(Runnable runnable, int delayMillis) {
        UI.postDelayed(runnable, delayMillis);
    }

    public static void runOnCommonThread(Runnable runnable) {
        COMMON.execute(runnable);
    }

    public static void runOnSingleThread(Runnable runnable) {
        SINGLE.execute(runnable);
    }

    public static void runOnHttpThread(Runnable runnable) {
        HTTP.execute(runnable);
    }
}
