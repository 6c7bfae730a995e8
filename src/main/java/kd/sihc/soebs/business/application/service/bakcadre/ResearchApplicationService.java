/*
 * Starts research plans. For each plan it builds one research task per organization in orgUserMap,
 * with that organization's notice recipients. It turns the plan's employees in that organization
 * into researchers with status "A" and marks the plan filestatus "1". All tasks, researchers and
 * plans are built in memory and then persisted in three batch calls at the end.
 */
package kd.sihc.soebs.business.application.service.bakcadre;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.business.domain.bakcadre.ResearchPlanDomainService;
import kd.sihc.soebs.business.domain.bakcadre.ResearchTaskDomainService;
import kd.sihc.soebs.business.domain.bakcadre.ResearcherDomainService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * 调研计划的启动
 */
public class ResearchApplicationService {

    private final ResearchPlanDomainService researchPlanDomainService = ServiceFactory.getService(ResearchPlanDomainService.class);

    private final ResearchTaskDomainService researchTaskDomainService = ServiceFactory.getService(ResearchTaskDomainService.class);

    private final ResearcherDomainService researcherDomainService = ServiceFactory.getService(ResearcherDomainService.class);

    /**
     * 启动调研：每个选定的行政组织一个调研任务（带通知接收人员），该组织的计划人员成为任务的调研人员（调研中），
     * 计划变为调研中
     */
    public void startResearchPlan(List<Long> planIds, Map<Long, List<Long>> orgUserMap) {
        DynamicObject[] plans = researchPlanDomainService.queryResearchPlanDetail(planIds);
        // The capacity assumes one plan. With several plans the list simply grows.
        List<DynamicObject> tasks = new ArrayList<>(orgUserMap.size());
        List<DynamicObject> researchers = new ArrayList<>(16);
        for (DynamicObject plan : plans) {
            // The plan's employees grouped by organization id. Only organizations that are keys of
            // orgUserMap are used.
            Map<Long, List<DynamicObject>> orgEmployees = researchPlanDomainService.queryPlanEmployeesByOrg(plan);
            // Every plan gets a task for every organization in the map. Example: 2 plans and 3
            // organizations give 6 tasks.
            orgUserMap.forEach((orgId, userIds) -> {
                DynamicObject task = researchTaskDomainService.buildTask(plan.getLong("id"), orgId, userIds);
                tasks.add(task);
                // An organization with no plan employees still gets a task but no researchers.
                // Each researcher is linked through the id read from the task just built.
                orgEmployees.getOrDefault(orgId, Collections.emptyList()).forEach(employee ->
                        researchers.add(researcherDomainService.buildResearcher(task.getLong("id"), employee, "A")));
            });
            plan.set("filestatus", "1");
        }
        // Tasks are written before researchers, and plans last.
        researchTaskDomainService.updateTasks(tasks);
        researcherDomainService.updateResearchers(researchers);
        researchPlanDomainService.updatePlans(Arrays.asList(plans));
    }
}
