/*
 * Runs the SDK's requests off the UI thread, one after another on a single background thread, so
 * that a request always goes out with the session that the one before it left.
 */
package com.valvivio.gsdk.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncExecutor {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "LWSDK-async");
        thread.setDaemon(true);
        return thread;
    });

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
