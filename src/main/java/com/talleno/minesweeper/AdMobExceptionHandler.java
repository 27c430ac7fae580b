/*
 * Installs, via registerExceptionHandler, a default handler that drops NullPointerExceptions on
 * threads named with "AdWorker #" and passes all others to the prior default handler.
 */
package com.talleno.minesweeper;

public class AdMobExceptionHandler implements Thread.UncaughtExceptionHandler {
    public static void registerExceptionHandler() {
        Thread.setDefaultUncaughtExceptionHandler(new AdMobExceptionHandler());
    }

    private static Thread.UncaughtExceptionHandler systemUncaughtExceptionHandler = null;

    public AdMobExceptionHandler() {
        // The prior handler is captured only once, so a later instance cannot record the installed
        // handler as its own fallback.
        if (systemUncaughtExceptionHandler == null) {
            systemUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
    }

    public void uncaughtException(Thread thread, Throwable e) {
        if (!(e instanceof NullPointerException) || !thread.getName().contains("AdWorker #")) {
            systemUncaughtExceptionHandler.uncaughtException(thread, e);
        }
    }
}
