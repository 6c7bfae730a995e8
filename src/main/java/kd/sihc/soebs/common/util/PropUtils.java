/*
 * Builds property paths for reference fields.
 */
package kd.sihc.soebs.common.util;

/**
 * 属性名工具
 */
public final class PropUtils {

    private PropUtils() {
    }

    /**
     * The path of a reference's id: "employee" gives "employee.id".
     */
    public static String getIdDot(String prop) {
        // This is plain string concatenation, so a null prop gives "null.id".
        return prop + ".id";
    }
}
