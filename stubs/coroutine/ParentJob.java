// Stand-in for kotlinx.coroutines' SupervisorJobImpl (SupervisorJob()): a job whose children fail
// without cancelling it or their siblings.
package coroutine;

import kotlinx.coroutines.JobImpl;

public final class ParentJob extends JobImpl {
    public ParentJob() {
        super(null);
    }

    @Override
    public boolean childCancelled(Throwable cause) {
        return false;
    }
}
