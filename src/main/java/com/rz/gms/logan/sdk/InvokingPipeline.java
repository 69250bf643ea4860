/*
 * Wraps a one-thread ScheduledThreadPoolExecutor so that callers can queue Action objects, either
 * now or after a delay in milliseconds, to run one at a time off the caller's thread. Actions that
 * fall due at the same time run in the order they were queued.
 */
package com.rz.gms.logan.sdk;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One worker thread of the given name that runs queued actions in order. After quit, delayed
 * actions not yet due are dropped and queueEvent does nothing.
 */
public class InvokingPipeline {
    public interface Action {
        void run();
    }

    private final ScheduledThreadPoolExecutor executor;

    public InvokingPipeline(final String name) {
        executor = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                return new Thread(runnable, name);
            }
        }, new ThreadPoolExecutor.DiscardPolicy());
        executor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
    }

    public void queueEvent(Action action) {
        queueEvent(action, 0);
    }

    public void queueEvent(final Action action, long delay) {
        // If an action throws, the executor catches the error and discards it; the thread goes on
        // running later actions.
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                action.run();
            }
        }, delay, TimeUnit.MILLISECONDS);
    }

    public void quit() {
        // shutdown lets actions that are already due finish before the thread ends, which is what
        // Example and LoganUtilTest wait for with join.
        executor.shutdown();
    }
}
