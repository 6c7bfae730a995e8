// Stand-in for the host platform: see the class comment below.
package kd.bos.orm.query;

/**
 * Stand-in for the host platform: the compare operators of a QFilter.
 */
public final class QCP {

    public static final String equals = "=";
    public static final String not_equals = "!=";
    public static final String large_equals = ">=";
    public static final String in = "in";

    private QCP() {
    }
}
