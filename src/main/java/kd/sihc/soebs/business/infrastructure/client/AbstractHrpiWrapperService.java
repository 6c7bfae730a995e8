/*
 * Base of the HR master-data query singletons. Each subclass call goes through query, which builds
 * a fresh HRBaseServiceHelper for the named entity. queryCurrentEmployees and queryValidRelations
 * append their fixed version or validity conditions after the caller's filters. first picks the
 * first row of a result for single-record lookups.
 */
package kd.sihc.soebs.business.infrastructure.client;

import java.util.Arrays;
import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * The one query path of the HR master-data clients (hrpi_* entities).
 * An employee (hrpi_employee) has versions: the current one has iscurrentversion "1" and datastatus "1".
 * The relations of an employee (employment, position, job, cadre, appointment) are time lines: the valid
 * one is the current data (iscurrentdata "1") that is not closed (enddate at the system max date).
 */
public abstract class AbstractHrpiWrapperService {

    /**
     * Loads rows of an entity by id.
     */
    public DynamicObject[] loadDynamicObjectArray(String entityName, Object[] ids) {
        return HRBaseServiceHelper.create(entityName).loadDynamicObjectArray(ids);
    }

    protected static DynamicObject[] query(String entityName, String selectProperties, QFilter... filters) {
        return HRBaseServiceHelper.create(entityName).query(selectProperties, filters);
    }

    protected static DynamicObject[] queryCurrentEmployees(String selectProperties, QFilter... filters) {
        return query("hrpi_employee", selectProperties, with(filters, new QFilter("iscurrentversion", QCP.equals, "1"),
                new QFilter("datastatus", QCP.equals, "1")));
    }

    protected static QFilter employeeIn(Collection<Long> employeeIds) {
        return new QFilter("employee", QCP.in, employeeIds);
    }

    protected static DynamicObject[] queryValidRelations(String entityName, String selectProperties, QFilter... filters) {
        // A relation counts as open only when its end date is on or after the system max date, so
        // any relation ended earlier is dropped.
        return query(entityName, selectProperties, with(filters, new QFilter("iscurrentdata", QCP.equals, "1"),
                new QFilter("enddate", QCP.large_equals, HRDateTimeUtils.getSysMaxDate())));
    }

    protected static DynamicObject first(DynamicObject[] rows) {
        // An empty result gives null, so callers test for null rather than for length.
        return rows.length == 0 ? null : rows[0];
    }

    private static QFilter[] with(QFilter[] filters, QFilter... more) {
        // Example: one caller filter plus the two fixed ones gives an array of three, with the
        // caller's filter first. The caller's array is not changed.
        QFilter[] all = Arrays.copyOf(filters, filters.length + more.length);
        System.arraycopy(more, 0, all, filters.length, more.length);
        return all;
    }
}
