/*
 * Tells whether any past reserve cadre file snapshot exists for an employee. It matches on the
 * employee alone and returns the answer boxed.
 */
package kd.sihc.soebs.business.queryservice;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 历任后备干部档案查询
 */
public class BakCadreFileSnapQueryService {

    private static final HRBaseServiceHelper BAKCADRE_FILE_SNAP_HELPER = new HRBaseServiceHelper("soebs_bakcadrefilesnap");

    public Boolean existBakCadreFileSnapByEmpId(Long employeeId) {
        return BAKCADRE_FILE_SNAP_HELPER.isExists(new QFilter("employee", "=", employeeId).toArray());
    }
}
