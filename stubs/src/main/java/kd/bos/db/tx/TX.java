// Stand-in for the host platform: see the class comment below.
package kd.bos.db.tx;

/**
 * Stand-in for the host platform: opens transaction scopes. The runner's whole operation is one
 * transaction, rolled back when it throws.
 */
public final class TX {

    private TX() {
    }

    /**
     * The name is ignored and nothing is opened here, whereas the platform joins the current
     * transaction or starts one.
     */
    public static TXHandle required(String name) {
        return new TXHandle();
    }

    public static TXHandle notSupported() {
        return new TXHandle();
    }
}
