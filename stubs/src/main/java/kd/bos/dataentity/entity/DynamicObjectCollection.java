// Stand-in for the host platform: see the class comment below.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

/**
 * Stand-in for the host platform: an entry (sub-table) of a data entity, a list of rows of one type.
 */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private static final long serialVersionUID = 1L;

    private final DynamicObjectType type;

    public DynamicObjectCollection(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(type);
        add(row);
        return row;
    }
}
