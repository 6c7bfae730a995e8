// Stand-in for the host platform: see the class comment below.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import host.OperationRunner;
import host.Store;



/**
 * Stand-in for the host platform: a data entity, a map of properties with a type (the entity or entry
 * name). Reads take dotted paths ("employee.globalperson.id") and the "x_id" form (the id of reference
 * x). A reference is a nested DynamicObject; a reference set as a bare id reads back as that id. A
 * property that a reference lacks is read from the referenced row: reference x is a row of the one table
 * whose name ends in "_x" (employee: hrpi_employee). An entry
 * is a DynamicObjectCollection, created empty on first read. Whole numbers are kept as Long and dates as
 * Timestamp.
 */
public class DynamicObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private final DynamicObjectType type;

    private final LinkedHashMap<String, Object> values = new LinkedHashMap<>();

    private final DataEntityState state = new DataEntityState();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObject(String entityName) {
        this(new DynamicObjectType(entityName));
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DataEntityState getDataEntityState() {
        return state;
    }

    /** The raw properties, as stored. */
    public Map<String, Object> getValues() {
        return values;
    }

    public Object getPkValue() {
        return get("id");
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name) || type.getProperties().contains(name);
    }

    /**
     * A name that is neither a stored value nor a path yields null or a value read from the store
     * here, whereas the platform throws for a property that the entity's type does not define.
     */
    public Object get(String path) {
        if (values.containsKey(path)) {
            return values.get(path);
        }
        int dot = path.indexOf('.');
        if (dot > 0) {
            Object head = get(path.substring(0, dot));
            String rest = path.substring(dot + 1);
            if (head instanceof DynamicObject) {
                return ((DynamicObject) head).get(rest);
            }
            // a reference set as a bare id
            return "id".equals(rest) || head == null ? head : getDynamicObject(path.substring(0, dot)).get(rest);
        }
        if (path.endsWith("_id") && values.containsKey(path.substring(0, path.length() - 3))) {
            Object ref = values.get(path.substring(0, path.length() - 3));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : ref;
        }
        DynamicObject referenced = "id".equals(path) ? null : Store.referenced(type.getName(), values.get("id"));
        return referenced == null ? null : referenced.get(path);
    }

    /**
     * Any property name is accepted and added here, whereas the platform throws when the type does
     * not define the property.
     */
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot > 0 && !values.containsKey(path)) {
            String head = path.substring(0, dot);
            String rest = path.substring(dot + 1);
            Object ref = get(head);
            if (!(ref instanceof DynamicObject)) {
                if ("id".equals(rest)) {
                    values.put(head, normalize(value));
                    return;
                }
                DynamicObject created = new DynamicObject(head);
                if (ref != null) {
                    created.set("id", ref);
                }
                values.put(head, created);
                ref = created;
            }
            ((DynamicObject) ref).set(rest, value);
            return;
        }
        if (path.endsWith("_id") && !values.containsKey(path)) {
            String ref = path.substring(0, path.length() - 3);
            if (values.containsKey(ref) || type.getProperties().contains(ref)) {
                values.put(ref, normalize(value));
                return;
            }
        }
        values.put(path, normalize(value));
    }

    static Object normalize(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Date && !(value instanceof Timestamp)) {
            return new Timestamp(((Date) value).getTime());
        }
        return value;
    }

    public long getLong(String path) {
        Object value = get(path);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String && !((String) value).trim().isEmpty()) {
            return Long.parseLong(((String) value).trim());
        }
        return 0L;
    }

    public int getInt(String path) {
        return (int) getLong(path);
    }

    public boolean getBoolean(String path) {
        Object value = get(path);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue() != 0;
        }
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public String getString(String path) {
        Object value = get(path);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        return value == null ? null : value.toString();
    }

    public Date getDate(String path) {
        Object value = get(path);
        if (value instanceof String) {
            return ((String) value).isEmpty() ? null : OperationRunner.parseDate((String) value);
        }
        return (Date) value;
    }

    public DynamicObject getDynamicObject(String path) {
        Object value = get(path);
        if (value == null || value instanceof DynamicObject) {
            return (DynamicObject) value;
        }
        DynamicObject ref = new DynamicObject(path);
        ref.set("id", value);
        return ref;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String path) {
        Object value = get(path);
        if (value instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) value;
        }
        DynamicObjectCollection entries = new DynamicObjectCollection(new DynamicObjectType(path));
        if (path.indexOf('.') < 0) {
            values.put(path, entries);
        }
        return entries;
    }

    /** A deep copy: nested references and entries are copied too. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(type);
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            copy.values.put(entry.getKey(), copyValue(entry.getValue()));
        }
        copy.state.setFromDatabase(state.getFromDatabase());
        return copy;
    }

    private static Object copyValue(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).copy();
        }
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection source = (DynamicObjectCollection) value;
            DynamicObjectCollection entries = new DynamicObjectCollection(source.getDynamicObjectType());
            for (DynamicObject row : source) {
                entries.add(row.copy());
            }
            return entries;
        }
        if (value instanceof LocaleString) {
            LocaleString text = value instanceof OrmLocaleValue ? new OrmLocaleValue() : new LocaleString();
            text.putAll((LocaleString) value);
            return text;
        }
        return value;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
