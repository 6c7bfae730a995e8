// Stand-in for the host platform: null-safe map emptiness check.
package kd.bos.orm.util;

import java.util.Map;

public class CollectionUtils {

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
