/*
 * Eagerly created singleton that hands employee ids to the employee-position-organization wrapper
 * and returns the relation records it gives back.
 */
package kd.sihc.soebs.business.application.external;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.business.infrastructure.client.IEmpposorgrelWrapperService;

/**
 * 人员任职关系对外服务
 */
public final class SihcEmpPosOrgRelService {

    private static final SihcEmpPosOrgRelService INSTANCE = new SihcEmpPosOrgRelService();

    private SihcEmpPosOrgRelService() {
    }

    public static SihcEmpPosOrgRelService getInstance() {
        return INSTANCE;
    }

    /**
     * The main (primary, valid) positions of the employees.
     */
    public DynamicObject[] queryMainPosByEmployees(Collection<Long> employeeIds) {
        // Passes the ids through unchanged, with null as the second argument. The result array
        // comes straight from the wrapper.
        return IEmpposorgrelWrapperService.getInstance().batchQueryEmpPosOrgRelByEmployeeId(employeeIds, null);
    }
}
