/*
 * Stops researchers and, when a task ends, closes its research plan once no task of the plan is
 * still in progress. Services are fetched from ServiceFactory on each call, and the class offers
 * only static methods.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.business.queryservice.ResearchTaskQueryService;
import kd.sihc.soebs.business.queryservice.ResearcherQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * 调研人员与调研任务的终止
 */
public final class ResearcherStopService {

    private ResearcherStopService() {
    }

    /**
     * 调研人员终止（F）
     */
    public static void batchStopResearcher(List<Long> researcherIds) {
        DynamicObject[] researchers = ServiceFactory.getService(ResearcherQueryService.class).queryResearchers(researcherIds);
        // F is the stopped survey state; all given researchers are set to it and saved in one
        // batch.
        Arrays.stream(researchers).forEach(researcher -> researcher.set("surverystatus", "F"));
        ServiceFactory.getService(ResearcherDomainService.class).updateResearchers(Arrays.asList(researchers));
    }

    /**
     * 任务所在计划的任务都已完成或暂停时，调研中的计划结束（2）并记下实际结束时间
     */
    public static void updatePlanWhenAllTaskStop(DynamicObject task) {
        long planId = task.getLong("researchplan.id");
        // The plan's tasks are read from storage, so the passed task's new status has to be saved
        // before this call for it to count as stopped.
        DynamicObject[] tasks = ServiceFactory.getService(ResearchTaskQueryService.class).queryTaskByPlanId(planId);
        // Any task still in way leaves the plan unchanged.
        if (Arrays.stream(tasks).anyMatch(ResearchTaskQueryService::isInWayTask)) {
            return;
        }
        ResearchPlanDomainService researchPlanDomainService = ServiceFactory.getService(ResearchPlanDomainService.class);
        DynamicObject plan = researchPlanDomainService.queryResearchPlan(planId);
        // Only a plan in status 1 moves to 2, with the current time as actualenddate; a missing
        // plan or one in another status is left as it is.
        if (plan != null && "1".equals(plan.getString("filestatus"))) {
            plan.set("filestatus", "2");
            plan.set("actualenddate", new Date());
            researchPlanDomainService.updatePlans(Collections.singletonList(plan));
        }
    }
}
