/*
 * WorkManager worker whose doWork, run by Worker on a background thread, only writes a debug log
 * line and returns success, so every run ends at once and is never retried.
 */
package com.belranix.vyrtrack.data.fcm;

import android.content.Context;
import android.util.Log;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * Worker de WorkManager que realiza un trabajo en segundo plano
 *
 */

public final class MyWorker extends Worker {

    public MyWorker(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @Override
    public ListenableWorker.Result doWork() {
        Log.d("MyWorker", "Performing long running task in scheduled job");
        return ListenableWorker.Result.success();
    }

}
