/*
 * Tracks one task within a group that shares a pending counter, a listener slot and a start time.
 * Each constructed task raises the shared counter and each dispatch call lowers it. The listener
 * is posted to an executor when the count reaches zero or on the first failure. Tasks sort by
 * ascending priority value.
 */
package com.chartboost.sdk.network;

import com.chartboost.sdk.util.Clock;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

class PrioritizedTask implements Comparable {
    private final AtomicReference<DimensionListener>    listener;
    private final Clock                       clock;
    private final long                                    startNanos;
    final String                                valUrl;
    final int                                     priority;
    final AtomicInteger                                pendingCount;
    final AtomicInteger   sequence;
    final String cacheKey;
    final String   method;

    @Override
    public int compareTo(Object o) {
        return comparePriority((PrioritizedTask)o);
    }

    public int comparePriority(PrioritizedTask other) {
        // Subtraction ordering: priority 1 sorts before priority 5 because 1 - 5 = -4.
        return priority - other.priority;
    }

    PrioritizedTask(Clock clock,
                    int priority, String url, String method, String cacheKey,
                           AtomicInteger pendingCount,
                           AtomicReference<DimensionListener>    listener,
                           long startNanos,
                           AtomicInteger   sequence) {
        this.clock = clock;
        this.priority = priority;
        this.valUrl = url;
        this.method = method;
        this.cacheKey = cacheKey;
        this.pendingCount = pendingCount;
        this.listener = listener;
        this.startNanos = startNanos;
        this.sequence = sequence;
        // Because the count rises here, dispatch must be called once per constructed task for the
        // group to reach zero.
        this.pendingCount.incrementAndGet();
    }

    void dispatch(Executor executor, boolean success) {
        // Notify the listener once all tasks have finished, or on the first failure
        if (pendingCount.decrementAndGet() == 0 || !success) {
            // getAndSet(null) lets only one dispatch claim the listener, so a failure followed by
            // later completions notifies just once.
            DimensionListener listener = this.listener.getAndSet(null);
            if (listener != null) {
                final long deltaNanos = clock.nanoTime() - this.startNanos;
                // Time is measured from the group's shared start and truncated, e.g. 2,500,000 ns
                // becomes 2 ms.
                final int loadTimeMs  = (int)TimeUnit.NANOSECONDS.toMillis(deltaNanos);
                executor.execute(new ListenerNotifyTask(listener, success, loadTimeMs, sequence.get()));
            }
        }
    }
}
