/*
 * Reads pending pool-entry rows of soebs_intopoolperson, the same entity
 * TobeIntoPoolFileDomainService writes, by id or by research plan.
 */
package kd.sihc.soebs.business.queryservice;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 待入库对象查询
 */
public class TobeIntoPoolFileQueryService {

    private static final HRBaseServiceHelper INTOPOOL_HELPER = new HRBaseServiceHelper("soebs_intopoolperson");

    public List<DynamicObject> queryAllPropertiesByIds(List<Long> ids) {
        // The returned list is a fixed-size view over the loaded array.
        return Arrays.asList(INTOPOOL_HELPER.loadDynamicObjectArray(new QFilter("id", QCP.in, ids).toArray()));
    }

    public DynamicObject[] queryTobePoolFilesByPlanId(long planId) {
        return INTOPOOL_HELPER.loadDynamicObjectArray(new QFilter("researchplan.id", QCP.equals, planId).toArray());
    }

    public Map<Long, List<DynamicObject>> queryTobePoolFilesByPlanIdList(List<Long> planIds) {
        DynamicObject[] files = INTOPOOL_HELPER.loadDynamicObjectArray(new QFilter("researchplan.id", QCP.in, planIds).toArray());
        // Grouping reuses ResearchTaskQueryService.groupByPlan, so every requested plan has a
        // list, which is empty when the plan has no rows.
        return ResearchTaskQueryService.groupByPlan(files, planIds);
    }
}
