/*
 * Builds a two-thread scheduler with named threads, and a fixed-size pool that drains a priority
 * queue.
 */
package com.chartboost.sdk.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Simple factory class for creating thread pool executors */
public abstract class ThreadPools {

    public static ScheduledExecutorService newScheduledExecutor() {
        final ChartboostThreadFactory threadFactory = new ChartboostThreadFactory();
        final ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(2, threadFactory);
        // Prestarting creates both threads now instead of on the first schedule.
        scheduler.prestartAllCoreThreads();
        return scheduler;
    }

    public static ExecutorService newPriorityExecutor(int numThreads) {
        final PriorityBlockingQueue<Runnable> queue = new PriorityBlockingQueue<>();
        // Core size equals maximum size, so the 10 second keep-alive never shrinks the pool.
        final ExecutorService executor = new ThreadPoolExecutor(numThreads, numThreads, 10L, TimeUnit.SECONDS, queue);
        ((ThreadPoolExecutor)executor).prestartAllCoreThreads();
        return executor;
    }
}
