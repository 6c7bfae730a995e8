// Stand-in for the host platform: copies the properties of one data entity onto another.
package kd.hr.hbp.common.util;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class HRDynamicObjectUtils {

    /** Copies every property (references deep, entries too when copyEntries) of source onto target. */
    public static void copy(DynamicObject source, DynamicObject target, boolean copyEntries) {
        for (Map.Entry<String, Object> entry : source.copy().getValues().entrySet()) {
            if (copyEntries || !(entry.getValue() instanceof DynamicObjectCollection)) {
                target.getValues().put(entry.getKey(), entry.getValue());
            }
        }
    }
}
