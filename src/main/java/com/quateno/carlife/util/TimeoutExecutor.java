/*
 * Runs the background work of one TaskCallback under a time limit and reports the outcome on the
 * thread that started it. A dispatch thread submits the work to a separate worker thread and
 * blocks on its Future for up to the given number of milliseconds. It then posts onSuccess,
 * onInterrupted, onExecutionFailed or onTimeout to a Handler on the caller's Looper. The Bundle
 * filled in by onBackground is the same one passed to onSuccess, which is how results get back to
 * the caller. Instances come only from the two factories, which differ in whether both executors
 * shut down after the first task.
 */
package com.quateno.carlife.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Implements an execution timeout on given task.
 */
public class TimeoutExecutor {
    public static int DEFAULT_TIMEOUT = 20*1000; // 20 seconds

    protected ExecutorService workerExecutor;
    protected ExecutorService dispatchExecutor;
    Looper callbackLooper;
    boolean autoShutdown;

    /**
     * Each executor has a single thread, so tasks given to a manual-shutdown instance run one
     * after another in the order they were submitted.
     */
    private TimeoutExecutor(boolean autoShutdown) {
        this.autoShutdown = autoShutdown;
        workerExecutor = Executors.newSingleThreadExecutor();
        dispatchExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * Creates a new TimeoutExecutor which manages its lifetime. After execution of your task, it
     * is auto-shutdown.
     */
    public static TimeoutExecutor createAutoShutdown() {
        return new TimeoutExecutor(true);
    }

    /**
     * Creates a new TimeoutExecutor which requires explicitly calling shutdown() after finishing
     * execution(s).
     */
    public static TimeoutExecutor createManualShutdown() {
        return new TimeoutExecutor(false);
    }

    /**
     * Call this on a thread that has a Looper, because the outcome callbacks are posted to that
     * Looper through a Handler.
     */
    public void executeWithTimeout(final long millis, final TaskCallback callback) {
        if (null == workerExecutor || null == dispatchExecutor)
            return;

        // allow executing synchronous callbacks to the current thread
        // assuming it's hooked up around a Looper
        this.callbackLooper = Looper.myLooper();

        dispatchExecutor.execute(new Runnable() {

            @Override
            public void run() {
                final Bundle bundle = new Bundle();
                // execute the task and wait
                Future<?> future = workerExecutor.submit(new Runnable() {

                    @Override
                    public void run() {
                        callback.onBackground(bundle);
                    }
                });
                try {
                    // The Future is not cancelled here on timeout, so the work keeps running on
                    // the worker thread until shutdown interrupts it; on a manual-shutdown
                    // instance it also holds up any later task.
                    future.get(millis, TimeUnit.MILLISECONDS);
                    if (null != callback) {
                        new Handler(callbackLooper).post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(bundle);
                            }
                        });

                    }
                } catch (final InterruptedException ie) {
                    if (null != callback) {
                        new Handler(callbackLooper).post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onInterrupted(ie);
                            }
                        });
                    }
                    return;
                } catch (final ExecutionException ee) {
                    if (null != callback) {
                        new Handler(callbackLooper).post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onExecutionFailed(ee);
                            }
                        });
                    }
                    return;
                } catch (final TimeoutException te) {
                    if (null != callback) {
                        new Handler(callbackLooper).post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onTimeout(te);
                            }
                        });
                    }
                    return;
                } finally {
                    // Runs on every exit path, after the outcome has been posted. shutdownNow
                    // interrupts the worker, so with auto shutdown a timed-out task is interrupted
                    // here, and the executors reject any later call on this instance.
                    if(autoShutdown)
                        shutdown();
                }
            }
        });
    }

    /**
     * Same as executeWithTimeout with DEFAULT_TIMEOUT, which is 20000 ms.
     */
    public void execute(TaskCallback callback) {
        executeWithTimeout(DEFAULT_TIMEOUT, callback);
    }

    public void shutdown() {
        workerExecutor.shutdownNow();
        dispatchExecutor.shutdownNow();
    }
}
