/*
 * Holds one process-wide fixed pool of three threads, rebuilt on demand after shutdown; the public
 * methods synchronize on the class.
 */
package com.bradavik.detection.helper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Creates and manages Executor (a thread pool manager)
 */

public class SEExecutorSingleton {

    private static ExecutorService executorSingleton = create();

    public synchronized static ExecutorService getExecutor() {
        checkExecutor();
        return executorSingleton;
    }

    public synchronized static void shutdown() {
        if (executorSingleton != null) {
            // Already submitted tasks still finish, but new ones are refused; nulling the field
            // makes the next getExecutor build a fresh pool.
            executorSingleton.shutdown();
            executorSingleton = null;
        }
    }

    public synchronized static void restart() {
        shutdown();
        executorSingleton = create();
    }

    private static void checkExecutor() {
        if (executorSingleton == null) {
            executorSingleton = create();
        }
    }

    private static ExecutorService create(){
        return Executors.newFixedThreadPool(3);
    }
}
