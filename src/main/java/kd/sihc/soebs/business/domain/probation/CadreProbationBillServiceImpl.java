/*
 * Saves cadre probation bills of soebs_cadreprobation through one helper per instance, passing the
 * caller's array straight through.
 */
package kd.sihc.soebs.business.domain.probation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 干部转正单领域服务
 */
public class CadreProbationBillServiceImpl {

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("soebs_cadreprobation");

    /**
     * 保存转正单
     *
     * @param bills 转正单
     */
    public void save(DynamicObject[] bills) {
        helper.save(bills);
    }
}
