// Stand-in for WorkManager's WorkerParameters: the replacement passes no parameters to a worker.
package androidx.work;

public final class WorkerParameters {
}
