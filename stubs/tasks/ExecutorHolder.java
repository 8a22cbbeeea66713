// Stand-in for Google Play services' TaskExecutors: direct runs on the calling thread.
package tasks;

import java.util.concurrent.Executor;

public final class ExecutorHolder {
    public static final Executor direct = Runnable::run;
}
