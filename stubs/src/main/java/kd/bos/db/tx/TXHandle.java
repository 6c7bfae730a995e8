// Stand-in for the host platform: see the class comment below.
package kd.bos.db.tx;

/**
 * Stand-in for the host platform: a transaction scope. A scope marked for rollback makes the operation
 * fail when it closes; the runner then rolls the store back.
 */
public class TXHandle implements AutoCloseable {

    private boolean rollback;

    public void markRollback() {
        rollback = true;
    }

    public boolean isRollback() {
        return rollback;
    }

    @Override
    public void close() {
    }
}
