/*
 * Lazily creates one process-wide wrapper around a cached thread pool, so any caller can run a
 * Runnable off its own thread.
 */
package com.evromex.sdk.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Executor {

    private static volatile Executor instance;

    /**
     * Double-checked locking: the volatile field and the re-read inside the lock ensure only one
     * Executor is built even when threads race here.
     */
    public static Executor getInstance() {
        Executor localInstance = instance;
        if (localInstance == null) {
            synchronized (Executor.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new Executor();
                }
            }
        }
        return (localInstance);
    }

    ExecutorService executorService;

    private Executor() {
        // A cached pool creates threads on demand and reuses idle ones, with no upper bound on the
        // number of threads.
        executorService = Executors.newCachedThreadPool();
    }

    public void execute(Runnable runnable) {
        executorService.execute(runnable);
    }

}
