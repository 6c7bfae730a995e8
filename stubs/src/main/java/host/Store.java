// Stand-in for the host platform: see the class comment below.
package host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the host platform's database: one in-memory table of rows per entity name. Rows go in
 * and come out as copies, so a change is stored only when it is saved. Ids come from one rising
 * sequence that starts clear of the ids in scenario data.
 */
public final class Store {

    public static final long FIRST_ID = 1_000_000_001L;

    private static Map<String, LinkedHashMap<Long, DynamicObject>> tables = new LinkedHashMap<>();

    private static long sequence = FIRST_ID;

    private Store() {
    }

    public static synchronized void reset() {
        tables = new LinkedHashMap<>();
        sequence = FIRST_ID;
    }

    public static synchronized long nextId() {
        return sequence++;
    }

    public static Long key(Object id) {
        if (id == null) {
            return null;
        }
        if (id instanceof DynamicObject) {
            return key(((DynamicObject) id).getPkValue());
        }
        return id instanceof Number ? ((Number) id).longValue() : Long.valueOf(id.toString().trim());
    }

    private static LinkedHashMap<Long, DynamicObject> table(String entity) {
        return tables.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }

    /** The rows of an entity that meet all the filters, as copies read from the store. */
    public static synchronized List<DynamicObject> query(String entity, QFilter[] filters) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject row : table(entity).values()) {
            if (QFilter.testAll(row, filters)) {
                rows.add(row.copy());
            }
        }
        return rows;
    }

    public static List<DynamicObject> rows(String entity) {
        return query(entity, null);
    }

    public static synchronized DynamicObject get(String entity, Object id) {
        DynamicObject row = id == null ? null : table(entity).get(key(id));
        return row == null ? null : row.copy();
    }

    /** The row that a reference named x points to: in the one table whose name ends in "_x". */
    public static synchronized DynamicObject referenced(String reference, Object id) {
        if (id == null || reference.contains("_") || !(id instanceof Number || id instanceof String)) {
            return null;
        }
        String table = null;
        for (String entity : tables.keySet()) {
            if (entity.endsWith("_" + reference)) {
                if (table != null) {
                    return null;
                }
                table = entity;
            }
        }
        return table == null ? null : get(table, id);
    }

    /** Inserts or replaces a row by its id, giving ids to it and its entry rows where they lack one. */
    public static synchronized Object save(String entity, DynamicObject row) {
        giveIds(row);
        row.getDataEntityState().setFromDatabase(true);
        DynamicObject stored = row.copy();
        table(entity).put(key(row.getPkValue()), stored);
        return row.getPkValue();
    }

    private static void giveIds(DynamicObject row) {
        if (key(row.getPkValue()) == null || key(row.getPkValue()) == 0L) {
            row.set("id", nextId());
        }
        for (Object value : row.getValues().values()) {
            if (value instanceof DynamicObjectCollection) {
                for (DynamicObject entry : (DynamicObjectCollection) value) {
                    giveIds(entry);
                }
            }
        }
    }

    public static synchronized boolean delete(String entity, Object id) {
        return table(entity).remove(key(id)) != null;
    }

    public static synchronized List<String> entities() {
        return new ArrayList<>(tables.keySet());
    }

    /** A copy of the whole store, to roll back to. */
    public static synchronized Object snapshot() {
        Map<String, LinkedHashMap<Long, DynamicObject>> copy = new LinkedHashMap<>();
        tables.forEach((entity, rows) -> {
            LinkedHashMap<Long, DynamicObject> rowsCopy = new LinkedHashMap<>();
            rows.forEach((id, row) -> rowsCopy.put(id, row.copy()));
            copy.put(entity, rowsCopy);
        });
        return copy;
    }

    @SuppressWarnings("unchecked")
    public static synchronized void rollback(Object snapshot) {
        tables = (Map<String, LinkedHashMap<Long, DynamicObject>>) snapshot;
    }
}
