/*
 * Runs two of the library's AsyncTask subclasses. The background thread records when each one's
 * work starts and ends, and the main thread records what each task delivers. The recorded order
 * proves that the tasks run one after another off the main thread and that onPostExecute is called
 * back on it.
 */
package com.cyleren.android.ads.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import com.cyleren.android.ads.LocalAdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AsyncTaskTest {
    /**
     * Worker threads write to this list, hence the synchronized wrapper; results is only touched
     * on the main thread.
     */
    private final List<String> work = Collections.synchronizedList(new ArrayList<String>());
    private final List<Object> results = new ArrayList<Object>();
    private final Thread mainThread = Looper.getMainLooper().getThread();

    private final class Task extends AsyncTask {
        private final String name;
        private final long workMs;

        Task(String name, long workMs) {
            this.name = name;
            this.workMs = workMs;
        }

        /**
         * Sleeps workMs between the two marks and returns the name joined with the first
         * parameter, so "a" with "1" gives "a1".
         */
        @Override
        protected Object doInBackground(Object... params) {
            assertNotSame(mainThread, Thread.currentThread());
            work.add("start " + name);
            try {
                Thread.sleep(workMs);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            work.add("end " + name);
            return name + params[0];
        }

        @Override
        protected void onPostExecute(Object result) {
            assertSame(mainThread, Thread.currentThread());
            results.add(result);
        }
    }

    @Test
    public void runsWorkSeriallyInBackgroundAndDeliversResultsOnMainThread() throws Exception {
        // Task a sleeps 200 ms and b not at all; run in parallel, b would start and end inside a,
        // so the strict order below shows serial execution.
        new Task("a", 200).execute("1");
        new Task("b", 0).execute("2");
        LocalAdServer.runMainUntil(() -> results.size() == 2);
        assertEquals(Arrays.asList("start a", "end a", "start b", "end b"), work);
        assertEquals(Arrays.asList("a1", "b2"), results);
    }
}
