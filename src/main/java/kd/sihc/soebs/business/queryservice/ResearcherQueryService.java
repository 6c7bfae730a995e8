/*
 * Loads research staff of soebs_researchernew by id, by task, by plan, or by in-progress status.
 * The plan lookup goes through ResearchTaskQueryService to get the plan's task ids first.
 */
package kd.sihc.soebs.business.queryservice;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * 调研人员查询
 */
public class ResearcherQueryService {

    private static final HRBaseServiceHelper RESEARCHER_HELPER = new HRBaseServiceHelper("soebs_researchernew");

    /**
     * 在途的调研状态：调研中、待呈报、呈报中、待入池
     */
    private static final List<String> IN_WAY_STATUS = Arrays.asList("A", "B", "E", "D");

    private final ResearchTaskQueryService researchTaskQueryService = ServiceFactory.getService(ResearchTaskQueryService.class);

    public DynamicObject[] queryResearchers(List<?> researcherIds) {
        // Takes ids of any element type, so callers may pass ids as read from other objects.
        return RESEARCHER_HELPER.loadDynamicObjectArray(new QFilter("id", QCP.in, researcherIds).toArray());
    }

    public DynamicObject[] queryAllResearchersByTask(long taskId) {
        return RESEARCHER_HELPER.loadDynamicObjectArray(new QFilter("researchtask.id", QCP.equals, taskId).toArray());
    }

    public DynamicObject[] queryResearchersByPlanId(long planId) {
        List<Long> taskIds = researchTaskQueryService.queryTaskIdsByPlanId(planId);
        // A plan without tasks yields an empty task list for the in-filter.
        return RESEARCHER_HELPER.loadDynamicObjectArray(new QFilter("researchtask.id", QCP.in, taskIds).toArray());
    }

    /**
     * 在途的调研人员；employeeIds 为 null 时查全部人员
     */
    public DynamicObject[] queryInWayResearchers(List<Long> employeeIds) {
        // The in-progress test here uses the staff status codes, which are separate from the task
        // statuses in ResearchTaskQueryService.
        QFilter filter = new QFilter("surverystatus", QCP.in, IN_WAY_STATUS);
        if (employeeIds != null) {
            filter.and(new QFilter("employee.id", QCP.in, employeeIds));
        }
        return RESEARCHER_HELPER.loadDynamicObjectArray(filter.toArray());
    }
}
