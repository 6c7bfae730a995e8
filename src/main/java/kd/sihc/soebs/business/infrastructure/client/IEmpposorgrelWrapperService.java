/*
 * Provides one shared instance for reading employee position-relation rows from hrpi_empposorgrel.
 * It asks for the given employees' rows that have "isprimary" set to "1", passing the entity name,
 * the selected properties, an employee filter and that flag filter to the parent class's
 * queryValidRelations.
 */
package kd.sihc.soebs.business.infrastructure.client;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;

/**
 * 员工任职关系（hrpi_empposorgrel）查询
 */
public final class IEmpposorgrelWrapperService extends AbstractHrpiWrapperService {

    private static final IEmpposorgrelWrapperService INSTANCE = new IEmpposorgrelWrapperService();

    private IEmpposorgrelWrapperService() {
    }

    public static IEmpposorgrelWrapperService getInstance() {
        return INSTANCE;
    }

    /**
     * The valid primary position relations of the employees.
     */
    public DynamicObject[] batchQueryEmpPosOrgRelByEmployeeId(Collection<Long> employeeIds, String selectProperties) {
        // The flag is compared with the string "1", so a row holding any other value in
        // "isprimary" is not returned.
        return queryValidRelations("hrpi_empposorgrel", selectProperties, employeeIn(employeeIds),
                new QFilter("isprimary", QCP.equals, "1"));
    }
}
