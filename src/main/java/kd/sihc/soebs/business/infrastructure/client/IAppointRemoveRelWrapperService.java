/*
 * Looks up the valid appointment-removal relations of given employees through one shared instance.
 * It adds an employee-in filter to the shared valid-relation query.
 */
package kd.sihc.soebs.business.infrastructure.client;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 任免关系（hrpi_appointremoverel）查询
 */
public final class IAppointRemoveRelWrapperService extends AbstractHrpiWrapperService {

    private static final IAppointRemoveRelWrapperService INSTANCE = new IAppointRemoveRelWrapperService();

    private IAppointRemoveRelWrapperService() {
    }

    public static IAppointRemoveRelWrapperService getInstance() {
        return INSTANCE;
    }

    /**
     * The valid appointments of the employees.
     */
    public DynamicObject[] getValidatorAppointByEmployeeId(Collection<Long> employeeIds, String selectProperties) {
        // The caller chooses the returned fields.
        return queryValidRelations("hrpi_appointremoverel", selectProperties, employeeIn(employeeIds));
    }
}
