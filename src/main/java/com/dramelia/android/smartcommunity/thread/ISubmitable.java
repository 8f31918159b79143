/*
 * Contract for a named task runner that runs runnables at once, after a delay or repeatedly, and
 * exposes its underlying executor.
 */
package com.dramelia.android.smartcommunity.thread;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public interface ISubmitable {
    void submit(Runnable runnable);

    /**
     * The delayed and periodic forms return a Future that the caller can use to cancel the task.
     */
    Future submit(Runnable runnable, long initialDelay, TimeUnit unit);

    Future submit(Runnable runnable, long initialDelay, long period, TimeUnit unit);

    String getName();

    Executor getExecutor();

    ExecutorService getExecutorService();
}
