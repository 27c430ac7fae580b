/*
 * Names each new thread with a fixed prefix plus a sequence number kept per factory.
 */
package com.chartboost.sdk.network;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class ChartboostThreadFactory implements ThreadFactory {

   private final AtomicInteger threadCounter = new AtomicInteger(1);

   @Override
   public Thread newThread(Runnable r) {
       // getAndIncrement hands out distinct numbers, starting at 1, even when threads are created
       // concurrently.
       return new Thread(r, "Chartboost Thread #" + threadCounter.getAndIncrement());
   }
}
