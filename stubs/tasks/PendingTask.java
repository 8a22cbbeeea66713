// Stand-in for Google Play services' Task: completes once, with a result or an error; success
// listeners run on their executor once it succeeds.
package tasks;

import java.util.ArrayList;
import java.util.concurrent.Executor;

public final class PendingTask {
    public interface SuccessListener {
        void onSuccess(Object result);
    }

    private final ArrayList<Runnable> waiting = new ArrayList<>();
    private boolean done;
    private Object result;
    private Exception error;

    public PendingTask addSuccessListener(Executor executor, SuccessListener listener) {
        Runnable call = () -> {
            if (error == null) executor.execute(() -> listener.onSuccess(result));
        };
        synchronized (this) {
            if (!done) {
                waiting.add(call);
                return this;
            }
        }
        call.run();
        return this;
    }

    /**
     * A second completion re-runs waiting listeners here; Play services throws
     * IllegalStateException instead.
     */
    public void complete(Object result, Exception error) {
        synchronized (this) {
            this.result = result;
            this.error = error;
            done = true;
        }
        for (Runnable call : waiting) call.run();
    }
}
