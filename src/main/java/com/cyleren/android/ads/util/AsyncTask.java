/*
 * Minimal background-task base. execute stores the params and hands the task's FutureTask to a
 * process-wide serial executor, which queues it and starts a task on a cached thread pool only
 * when none is active. postResult posts the result to the main looper, so onPostExecute runs on
 * the UI thread.
 */
package com.cyleren.android.ads.util;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The SDK's own task class: doInBackground runs on a worker thread, onPostExecute gets its
 * result on the main thread, and executed tasks run one after another.
 */
public abstract class AsyncTask {
    static final ExecutorService THREAD_POOL_EXECUTOR = Executors.newCachedThreadPool();
    public static final Executor SERIAL_EXECUTOR = new SerialExecutor();

    final AtomicBoolean taskInvoked = new AtomicBoolean();
    private final WorkerCallable worker;
    private final FutureTask<Object> future;

    public AsyncTask() {
        worker = new WorkerCallable(this);
        future = new FutureTask<Object>(worker);
    }

    protected abstract Object doInBackground(Object... params);

    protected void onPostExecute(Object result) {
    }

    /**
     * Queues the task on the serial executor with the given params.
     */
    public final AsyncTask execute(Object... params) {
        // The params are set before queuing so the worker sees them when the future runs;
        // executing one instance twice queues the same FutureTask again, and a FutureTask runs its
        // callable at most once.
        worker.params = params;
        SERIAL_EXECUTOR.execute(future);
        return this;
    }

    final Object postResult(final Object result) {
        // A Handler on the main looper can be built from any thread, so the worker can call this
        // directly; the result is also returned unchanged as the future's value.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onPostExecute(result);
            }
        });
        return result;
    }

    abstract static class ParamsCallable implements Callable<Object> {
        Object[] params;

        ParamsCallable(byte unused) {
        }
    }

    static final class SerialExecutor implements Executor {
        private final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();
        private Runnable active;

        @Override
        public final synchronized void execute(Runnable runnable) {
            // Each runnable is wrapped with a reference to this executor; work starts at once only
            // when nothing is active, otherwise it waits in the deque in arrival order.
            tasks.offer(new CompletionRunnable(this, runnable));
            if (active == null) {
                scheduleNext();
            }
        }

        final synchronized void scheduleNext() {
            // active becomes the head of the deque, or null when the deque is empty, so a later
            // execute starts work again.
            if ((active = tasks.poll()) != null) {
                THREAD_POOL_EXECUTOR.execute(active);
            }
        }
    }
}
