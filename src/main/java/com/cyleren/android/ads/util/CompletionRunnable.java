/*
 * Runs the wrapped runnable and then, even if it throws, has the serial executor schedule its next
 * task, so queued tasks keep running one at a time.
 */
package com.cyleren.android.ads.util;

final class CompletionRunnable implements Runnable {
    private AsyncTask.SerialExecutor finisher;
    private final Runnable runnable;

    CompletionRunnable(AsyncTask.SerialExecutor executor, Runnable runnable) {
        this.finisher = executor;
        this.runnable = runnable;
    }

    @Override
    public final void run() {
        try {
            this.runnable.run();
        } finally {
            this.finisher.scheduleNext();
        }
    }
}
