// Stand-in for the host platform: see the class comment below.
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stand-in for the host platform: an entry (sub-table) of a data entity, a list of rows of one type.
 */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private static final long serialVersionUID = 1L;

    private final DynamicObjectType type;

    private transient DynamicObject parent;

    public DynamicObjectCollection() {
        this(new DynamicObjectType("entry"), null);
    }

    public DynamicObjectCollection(DynamicObjectType type, DynamicObject parent) {
        this.type = type;
        this.parent = parent;
    }

    public DynamicObjectCollection(DynamicObjectType type, DynamicObject parent, Collection<DynamicObject> rows) {
        this(type, parent);
        addAll(rows);
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObject getParent() {
        return parent;
    }

    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(type);
        add(row);
        return row;
    }
}
