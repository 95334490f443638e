// Small working replacement for WorkManager: enqueue makes each request's worker by reflection with
// the application context and runs doWork() at once, on the caller's thread. What a worker throws
// counts as a failed work, as in WorkManager, and does not reach the caller.
package androidx.work.impl;

import android.content.Context;
import android.util.Log;

import androidx.work.OneTimeWorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.List;

public final class WorkManagerImpl {
    private static final String TAG = "WorkManager";
    private final Context context;

    private WorkManagerImpl(Context context) {
        this.context = context;
    }

    public static WorkManagerImpl getInstance(Context context) {
        // A new instance on each call, unlike WorkManager's single instance.
        return new WorkManagerImpl(context.getApplicationContext());
    }

    public void enqueue(List<? extends OneTimeWorkRequest> requests) {
        for (OneTimeWorkRequest request : requests) {
            Worker.Result result;
            try {
                result = request.getWorkerClass().getConstructor(Context.class, WorkerParameters.class)
                        .newInstance(context, new WorkerParameters()).doWork();
            } catch (Exception e) {
                Log.e(TAG, "Work failed", e);
                result = Worker.Result.failure();
            }
            Log.i(TAG, request.getWorkerClass().getName() + ": " + result);
        }
    }
}
