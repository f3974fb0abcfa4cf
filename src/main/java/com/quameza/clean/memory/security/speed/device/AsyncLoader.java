/*
 * Wraps AsyncTask so that subclasses override plain no-argument hooks. Each execute builds a new
 * task and runs it on the shared thread pool, so jobs run in parallel. cancel only reaches the
 * task of the latest execute.
 */
package com.quameza.clean.memory.security.speed.device;

import android.os.AsyncTask;

/**
 * A background job: doInBackground runs off the main thread, onPreExecute before it and
 * onPostExecute with its result on the main thread. A cancelled job gets no onPostExecute.
 */
public abstract class AsyncLoader {

    private AsyncTask<Void, Void, Object> task;

    protected abstract Object doInBackground();

    protected void onPreExecute() {
    }

    protected void onPostExecute(Object result) {
    }

    protected void onCancelled() {
    }

    public final void execute(Void... params) {
        task = new AsyncTask<Void, Void, Object>() {
            @Override
            protected void onPreExecute() {
                AsyncLoader.this.onPreExecute();
            }

            @Override
            protected Object doInBackground(Void... voids) {
                return AsyncLoader.this.doInBackground();
            }

            @Override
            protected void onPostExecute(Object result) {
                AsyncLoader.this.onPostExecute(result);
            }

            @Override
            protected void onCancelled() {
                AsyncLoader.this.onCancelled();
            }
        };
        // The pool executor is used because plain execute runs all tasks one after another on a
        // single thread on newer Android versions.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    public final void cancel() {
        if (task != null) {
            // true also interrupts the worker thread, but doInBackground must check for that
            // itself to stop early.
            task.cancel(true);
        }
    }
}
