// Stand-in for WorkManager's Worker: the work that a request runs, and the Result it returns.
package androidx.work;

import android.content.Context;

public abstract class Worker {
    /**
     * Keeps neither argument, unlike WorkManager's Worker.
     */
    public Worker(Context context, WorkerParameters workerParams) {
    }

    public abstract Result doWork();

    public static final class Result {
        private final String outcome;

        private Result(String outcome) {
            this.outcome = outcome;
        }

        public static Result success() {
            return new Result("success");
        }

        public static Result failure() {
            return new Result("failure");
        }

        @Override
        public String toString() {
            return outcome;
        }
    }
}
