// Stand-in for the host platform: null-safe array check.
package kd.bos.dataentity.utils;

public class ArrayUtils {

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
