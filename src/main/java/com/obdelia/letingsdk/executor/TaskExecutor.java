package com.obdelia.letingsdk.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Asynchronous task scheduler using a single-threaded executor.
 */
public class TaskExecutor {
    /**
     * Maximum concurrent threads (single for sequential processing).
     */
    public static final int MAX_THREADS = 1;

    /**
     * Currently active executor service instance.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(MAX_THREADS);

    /**
     * Submit a runnable task for asynchronous execution.
     *
     * @param runnable task to execute
     */
    public static void execute(Runnable runnable) {
        // A missing or shut-down executor is replaced with a new single-thread pool, so tasks
        // submitted afterwards still run, one at a time in submission order.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(MAX_THREADS);
        }
        executor.execute(runnable);
    }
}
