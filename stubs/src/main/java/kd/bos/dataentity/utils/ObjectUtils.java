// Stand-in for the host platform: null-safe emptiness check for objects.
package kd.bos.dataentity.utils;

import kd.hr.hbp.common.util.HRObjectUtils;

public class ObjectUtils {

    public static boolean isEmpty(Object o) {
        return HRObjectUtils.isEmpty(o);
    }
}
