/*
 * Starts an AsyncTask that takes String parameters. From Honeycomb on it uses the shared thread
 * pool; on older systems it falls back to plain execute.
 */
package com.orange.portail.dop.gstat.sdk;

import android.os.AsyncTask;
import android.os.Build;

/**
 * Wrapper of the platform calls that depend on the SDK level.
 * 
 */
final class Wrapper {

    /**
     * Private constructor to forbid use.
     */
    private Wrapper() {
    }

    /**
     * Execute an asynchronous task. From Honeycomb on, tasks run one at a time by default; the
     * thread pool is used so that requests run in parallel as on earlier versions.
     * 
     * @param task Task to execute.
     * @param params Task parameters.
     */
    static void executeAsyncTask(AsyncTask<String, Void, String> task, String... params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // executeOnExecutor exists only from API 11. This call must stay behind the SDK_INT
            // check so it is never reached on older devices.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            task.execute(params);
        }
    }
}
