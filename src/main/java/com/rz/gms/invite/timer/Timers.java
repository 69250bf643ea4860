/*
 * A process-wide singleton runs each posted Runnable once, after a delay in milliseconds, on one
 * shared thread. Tasks therefore run one at a time in order of their due time, and a slow one
 * holds back the rest.
 */
package com.rz.gms.invite.timer;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs delayed tasks on a timer thread of its own, so nothing waits on the main looper.
 */
public class Timers {
    private static final Timers INSTANCE = new Timers();

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "Timers");
            // As a daemon, the thread never keeps the JVM alive, so tasks not yet due are lost
            // when the process exits.
            thread.setDaemon(true);
            return thread;
        }
    });

    public static Timers getInstance() {
        return INSTANCE;
    }

    public void postRunnableDelay(Runnable runnable, long delay) {
        executor.schedule(runnable, delay, TimeUnit.MILLISECONDS);
    }
}
