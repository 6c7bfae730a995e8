/*
 * Loads report approval bills of soebs_reportappr by id, by research task or by research plan. The
 * plan lookup first asks ResearchTaskQueryService for the plan's task ids, then loads the bills of
 * those tasks.
 */
package kd.sihc.soebs.business.queryservice;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * 呈报审批单查询
 */
public class ReportApprQueryService {

    public static final String REPORTAPPR_ENTITY = "soebs_reportappr";

    private static final HRBaseServiceHelper REPORTAPPR_HELPER = new HRBaseServiceHelper(REPORTAPPR_ENTITY);

    private final ResearchTaskQueryService researchTaskQueryService = ServiceFactory.getService(ResearchTaskQueryService.class);

    public DynamicObject[] queryReportApprs(List<Long> reportApprIds) {
        return REPORTAPPR_HELPER.loadDynamicObjectArray(new QFilter("id", QCP.in, reportApprIds).toArray());
    }

    public DynamicObject[] getReportApprByTaskId(long taskId) {
        return REPORTAPPR_HELPER.loadDynamicObjectArray(new QFilter("researchtask.id", QCP.equals, taskId).toArray());
    }

    public DynamicObject[] getReportApprByPlanId(long planId) {
        // This takes two queries: plan to task ids, then task ids to bills. A plan without tasks
        // gives an empty task list for the in-filter.
        List<Long> taskIds = researchTaskQueryService.queryTaskIdsByPlanId(planId);
        return REPORTAPPR_HELPER.loadDynamicObjectArray(new QFilter("researchtask.id", QCP.in, taskIds).toArray());
    }
}
