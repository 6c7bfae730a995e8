// Stand-in for the host platform: see the class comment below.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import host.Store;

/**
 * Stand-in for the host platform: the type of a data entity or entry, known by its name. Its properties
 * are the ones that the rows of that entity in the store show.
 */
public class DynamicObjectType implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<String> getProperties() {
        Set<String> names = new LinkedHashSet<>();
        for (DynamicObject row : Store.rows(name)) {
            names.addAll(row.getValues().keySet());
        }
        return new ArrayList<>(names);
    }

    @Override
    public String toString() {
        return name;
    }
}
