/*
 * Worker-thread body of an AsyncTask: it marks the task invoked, drops the thread to background
 * priority, runs doInBackground on the stored params and returns what postResult returns.
 */
package com.cyleren.android.ads.util;

import android.os.Process;

final class WorkerCallable extends AsyncTask.ParamsCallable {
    private AsyncTask task;

    WorkerCallable(AsyncTask asyncTask) {
        super((byte) 0);
        this.task = asyncTask;
    }

    @Override
    public final Object call() throws Exception {
        this.task.taskInvoked.set(true);
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        return this.task.postResult(this.task.doInBackground(this.params));
    }
}
