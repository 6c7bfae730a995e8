// Stand-in for the host platform: see the class comment below.
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the host platform: reads and writes one entity's table of the in-memory store. Select
 * properties are not needed: rows come whole. Writes insert or replace rows by id.
 */
public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(entityName);
    }

    // ---- reads

    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return Store.query(entityName, filters).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] query(QFilter[] filters) {
        return query(null, filters);
    }

    public DynamicObject queryOne(String selectProperties, Object id) {
        return Store.get(entityName, id);
    }

    public DynamicObject queryOne(String selectProperties, QFilter[] filters) {
        DynamicObject[] rows = query(selectProperties, filters);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject[] load(String selectProperties, QFilter[] filters) {
        return query(selectProperties, filters);
    }

    public DynamicObject[] load(Object[] ids) {
        return query(null, new QFilter("id", "in", ids).toArray());
    }

    public DynamicObject loadSingle(Object id) {
        return Store.get(entityName, id);
    }

    public DynamicObject loadOne(String selectProperties, Object id) {
        return Store.get(entityName, id);
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        return queryOne(null, filters);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return query(null, filters);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] ids) {
        return load(ids);
    }

    public boolean isExists(QFilter[] filters) {
        return !Store.query(entityName, filters).isEmpty();
    }

    /** Plain rows: references as their bare ids; a dotted select property also stands under its own name. */
    public DynamicObject[] queryOriginalArray(String selectProperties, QFilter[] filters) {
        DynamicObject[] rows = query(selectProperties, filters);
        DynamicObject[] plain = new DynamicObject[rows.length];
        for (int i = 0; i < rows.length; i++) {
            plain[i] = new DynamicObject(entityName);
            for (Map.Entry<String, Object> entry : rows[i].getValues().entrySet()) {
                Object value = entry.getValue();
                if (!(value instanceof DynamicObjectCollection)) {
                    plain[i].getValues().put(entry.getKey(),
                            value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
                }
            }
            if (selectProperties != null) {
                for (String property : selectProperties.split(",")) {
                    property = property.trim();
                    if (property.contains(".")) {
                        plain[i].getValues().put(property, rows[i].get(property));
                    }
                }
            }
        }
        return plain;
    }

    // ---- writes

    public Object save(DynamicObject row) {
        return Store.save(entityName, row);
    }

    public Object[] save(DynamicObject[] rows) {
        List<Object> ids = new ArrayList<>();
        for (DynamicObject row : rows) {
            ids.add(save(row));
        }
        return ids.toArray();
    }

    public void update(DynamicObject[] rows) {
        save(rows);
    }

    public void updateOne(DynamicObject row) {
        save(row);
    }

    public void updateDataOne(DynamicObject row) {
        save(row);
    }

    public int delete(Object id) {
        return Store.delete(entityName, id) ? 1 : 0;
    }

    public int delete(Object[] ids) {
        int count = 0;
        for (Object id : ids) {
            count += delete(id);
        }
        return count;
    }

    public int deleteByFilter(QFilter[] filters) {
        int count = 0;
        for (DynamicObject row : Store.query(entityName, filters)) {
            count += delete(row.getPkValue());
        }
        return count;
    }
}
