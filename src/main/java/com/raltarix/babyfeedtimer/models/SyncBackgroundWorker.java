/*
 * Runs one background sync as a WorkManager job. doWork builds a SyncManager from the context
 * given to the constructor, runs its blocking sync on the worker thread and logs the start and the
 * outcome.
 */
package com.raltarix.babyfeedtimer.models;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.analytics.SyncManager;
import app.util.CrashLogger;

public class SyncBackgroundWorker extends Worker {
    private Context context;

    public SyncBackgroundWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
        this.context = appContext;
    }

    @NonNull
    @Override
    public Result doWork() {
        CrashLogger.log("SyncBackgroundWorker:  Starting background sync");
        SyncManager syncManager = new SyncManager(context);
        // A return value of zero counts as success. Any other value reports failure, which
        // WorkManager does not retry.
        if (syncManager.performBlockingSync() == 0) {
            CrashLogger.log("SyncBackgroundWorker:  Finished background sync - Successfully");
            return Result.success();
        }
        else {
            CrashLogger.log("SyncBackgroundWorker:  Finished background sync - Failed");
            return Result.failure();
        }
    }
}
