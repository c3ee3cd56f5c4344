package com.rennonor.schooldiarytracker.network;

import android.os.AsyncTask;

/**
 * Runs the app's AsyncTasks on the shared thread pool, so that a slow request does not hold up the
 * others queued behind it.
 */
public class TaskExecutor {

    public static void execute(AsyncTask<Void, ?, ?> task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * For tasks whose params are Strings, such as VersionCheck.ASyncCheck.
     */
    public static void executeWithStringParams(AsyncTask<String, ?, ?> task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
