/*
 * Returns the valid job relations of given employees, using one shared instance and the base
 * valid-relation query. The caller chooses the fields.
 */
package kd.sihc.soebs.business.infrastructure.client;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 员工职务关系（hrpi_empjobrel）查询
 */
public final class IEmpJobRelWrapperService extends AbstractHrpiWrapperService {

    private static final IEmpJobRelWrapperService INSTANCE = new IEmpJobRelWrapperService();

    private IEmpJobRelWrapperService() {
    }

    public static IEmpJobRelWrapperService getInstance() {
        return INSTANCE;
    }

    /**
     * The valid job relations (job level, job grade) of the employees.
     */
    public DynamicObject[] getEmpJobRelByEmployeeId(Collection<Long> employeeIds, String selectProperties) {
        // Several valid rows may come back per employee, and none is chosen here.
        return queryValidRelations("hrpi_empjobrel", selectProperties, employeeIn(employeeIds));
    }
}
