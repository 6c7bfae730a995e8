/*
 * Loads and saves research plans and groups a plan's employees by administrative organisation. The
 * plan's isimport flag decides which entry the employees are read from.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 调研计划
 */
public class ResearchPlanDomainService {

    private static final HRBaseServiceHelper PLAN_HELPER = new HRBaseServiceHelper("soebs_researchplan");

    public DynamicObject queryResearchPlan(Long planId) {
        return PLAN_HELPER.loadSingle(planId);
    }

    public DynamicObject[] queryResearchPlanDetail(List<Long> planIds) {
        return PLAN_HELPER.loadDynamicObjectArray(planIds.toArray());
    }

    public void updatePlans(List<DynamicObject> plans) {
        PLAN_HELPER.save(plans.toArray(new DynamicObject[0]));
    }

    /**
     * 计划的调研人员（员工），按行政组织分组：引入的计划取 replanempentry，否则取各调研单位下的人员
     */
    public Map<Long, List<DynamicObject>> queryPlanEmployeesByOrg(DynamicObject plan) {
        // LinkedHashMap keeps organisations in the order of the entry rows, and callers iterating
        // the map see that order.
        Map<Long, List<DynamicObject>> result = new LinkedHashMap<>(16);
        if (plan.getBoolean("isimport")) {
            // An imported plan has one employee per replanempentry row, each with its own
            // organisation; rows sharing an organisation are merged into one list.
            for (DynamicObject row : plan.getDynamicObjectCollection("replanempentry")) {
                result.computeIfAbsent(row.getLong("adminorg.id"), k -> new ArrayList<>()).add(row.getDynamicObject("impemployee"));
            }
        } else {
            // Otherwise each replanentry row is an organisation with its employees in nested
            // replanentity rows; an organisation with no employees still gets an empty list.
            for (DynamicObject orgRow : plan.getDynamicObjectCollection("replanentry")) {
                List<DynamicObject> employees = result.computeIfAbsent(orgRow.getLong("adminorg.id"), k -> new ArrayList<>());
                orgRow.getDynamicObjectCollection("replanentity").forEach(row -> employees.add(row.getDynamicObject("employee")));
            }
        }
        return result;
    }
}
