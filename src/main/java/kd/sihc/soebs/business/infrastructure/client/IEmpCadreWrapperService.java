/*
 * Returns the valid cadre records of given employees from hrpi_empcadre, using one shared instance
 * and the base valid-relation query.
 */
package kd.sihc.soebs.business.infrastructure.client;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 员工干部信息（hrpi_empcadre）查询
 */
public final class IEmpCadreWrapperService extends AbstractHrpiWrapperService {

    private static final IEmpCadreWrapperService INSTANCE = new IEmpCadreWrapperService();

    private IEmpCadreWrapperService() {
    }

    public static IEmpCadreWrapperService getInstance() {
        return INSTANCE;
    }

    /**
     * The valid cadre records of the employees.
     */
    public DynamicObject[] batchQueryValidEmpCadreByEmpIds(Collection<Long> employeeIds) {
        // No field list is passed here, unlike in the sibling wrappers, so callers cannot narrow
        // the fields.
        return queryValidRelations("hrpi_empcadre", null, employeeIn(employeeIds));
    }
}
