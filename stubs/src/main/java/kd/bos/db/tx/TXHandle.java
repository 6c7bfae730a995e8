// Stand-in for the host platform: see the class comment below.
package kd.bos.db.tx;

/**
 * Stand-in for the host platform: a transaction scope. Marking it for rollback needs nothing here: the
 * callers rethrow, and the runner rolls the store back when the operation throws.
 */
public class TXHandle implements AutoCloseable {

    public void markRollback() {
    }

    @Override
    public void close() {
    }
}
