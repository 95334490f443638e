// Stand-in for WorkManager's OneTimeWorkRequest: a request to run one worker class once.
package androidx.work;

/**
 * Keeps only the worker class, unlike WorkManager's, which adds an id.
 */
public final class OneTimeWorkRequest {
    private final Class<? extends Worker> workerClass;

    private OneTimeWorkRequest(Class<? extends Worker> workerClass) {
        this.workerClass = workerClass;
    }

    public Class<? extends Worker> getWorkerClass() {
        return workerClass;
    }

    public static final class Builder {
        private final Class<? extends Worker> workerClass;

        public Builder(Class<? extends Worker> workerClass) {
            this.workerClass = workerClass;
        }

        public OneTimeWorkRequest build() {
            return new OneTimeWorkRequest(workerClass);
        }
    }
}
