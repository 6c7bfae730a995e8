/*
 * Keeps exactly one of a global person's current cadre records flagged as latest: the one that
 * belongs to the given employee. All of those records are loaded, reflagged in memory and written
 * back in one update.
 */
package kd.sihc.soebs.business.application.service.apprem;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 任免应用服务
 */
public class AppRemApplicationService {

    private static final HRBaseServiceHelper EMP_CADRE_HELPER = new HRBaseServiceHelper("hrpi_empcadre");

    /**
     * 更新人员最新干部信息：全球人员的当前干部信息中，该员工的记为最新，其余不再是最新
     *
     * @param employeeId     员工id
     * @param globalPersonId 全球人员id
     */
    public void updateEmployeeLatestCadre(Long employeeId, Long globalPersonId) {
        // Loads only records with iscurrentdata "1" for this global person. Historical records
        // keep their flags.
        DynamicObject[] empCadres = EMP_CADRE_HELPER.loadDynamicObjectArray(new QFilter[]{
                new QFilter("employee.globalperson.id", "=", globalPersonId),
                new QFilter("iscurrentdata", "=", "1")});
        for (DynamicObject empCadre : empCadres) {
            // The comparison unboxes employeeId, so a null id throws. Example: records for
            // employees 11 and 12 with employeeId 12 become islatest "0" and "1".
            empCadre.set("islatest", empCadre.getLong("employee.id") == employeeId ? "1" : "0");
        }
        EMP_CADRE_HELPER.update(empCadres);
    }
}
