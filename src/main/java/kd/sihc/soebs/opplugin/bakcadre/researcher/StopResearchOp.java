/*
 * Terminates the research plans whose ids come from the "ids" operation option, all in one
 * transaction. Each plan whose filestatus is "1" is cascaded: its tasks, researchers, to-be-pooled
 * files and report-approval bills are updated and saved through their domain services. Plans with
 * status "0" or "1" are then set to "3", stamped with the stop reason, time and operator, and
 * saved. Workflows of the collected report-approval bills are abandoned last. The stop reason is
 * read from the first data entity only.
 */
package kd.sihc.soebs.opplugin.bakcadre.researcher;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.util.StringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soebs.business.domain.bakcadre.ReportApprDomainService;
import kd.sihc.soebs.business.domain.bakcadre.ResearchPlanDomainService;
import kd.sihc.soebs.business.domain.bakcadre.ResearchTaskDomainService;
import kd.sihc.soebs.business.domain.bakcadre.ResearcherDomainService;
import kd.sihc.soebs.business.domain.bakcadre.TobeIntoPoolFileDomainService;
import kd.sihc.soebs.business.queryservice.ReportApprQueryService;
import kd.sihc.soebs.business.queryservice.ResearchTaskQueryService;
import kd.sihc.soebs.business.queryservice.ResearcherQueryService;
import kd.sihc.soebs.business.queryservice.TobeIntoPoolFileQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * 终止调研
 */
public final class StopResearchOp extends HRDataBaseOp {

    private ResearchPlanDomainService researchPlanDomainService = ServiceFactory.getService(ResearchPlanDomainService.class);

    private ResearchTaskDomainService researchTaskDomainService = ServiceFactory.getService(ResearchTaskDomainService.class);

    private ResearchTaskQueryService researchTaskQueryService = ServiceFactory.getService(ResearchTaskQueryService.class);


    private ResearcherQueryService researcherQueryService = ServiceFactory.getService(ResearcherQueryService.class);

    private ResearcherDomainService researcherDomainService = ServiceFactory.getService(ResearcherDomainService.class);

    private static final ReportApprQueryService reportApprQueryService = ServiceFactory.getService(ReportApprQueryService.class);

    private ReportApprDomainService reportApprDomainService = ServiceFactory.getService(ReportApprDomainService.class);

    private final TobeIntoPoolFileQueryService tobeIntoPoolFileQueryService = ServiceFactory.getService(TobeIntoPoolFileQueryService.class);
    private final TobeIntoPoolFileDomainService tobeIntoPoolFileDomainService = ServiceFactory.getService(TobeIntoPoolFileDomainService.class);


    private final Log LOG = LogFactory.getLog(StopResearchOp.class);


    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        // Only the first data entity is read, and only for its stop reason; the plans to terminate
        // come from the "ids" option, not from the data entities.
        DynamicObject dataEntity = args.getDataEntities()[0];
        List<Long> batchIds = new ArrayList<>();
        Object ids = getOption().getVariableValue("ids");
        // The option value is a JSON array text; for example, "[101,102]" parses to the ids 101
        // and 102.
        List<Long> idList = JSONArray.parseArray(String.valueOf(ids), Long.class);
        DynamicObject[] plans = researchPlanDomainService.queryResearchPlanDetail(idList);
        //终止原因
        String stopReason = dataEntity.getString("stopreason");

        for (DynamicObject plan : plans) {
            long planId = plan.getLong("id");
            // Only plans with status "1" are cascaded to their children; plans with status "0" are
            // only marked terminated further down.
            if (plan.get("filestatus").equals("1")) {
                DynamicObject[] tasks = researchTaskQueryService.queryTaskByPlanId(planId);
                // Tasks already at "4" keep their existing termination reason, but the whole array
                // is still saved.
                Arrays.stream(tasks).filter(task -> !"4".equals(task.get("taskstatus"))).forEach(task -> {
                    task.set("taskstatus", "4");//调研任务状态
                    task.set("termreason", "调研方案已终止，无需调研");//调研任务终止原因
                });
                researchTaskDomainService.updateTasks(Arrays.asList(tasks));

                // Every researcher's survey status becomes "F", while the termination reason is
                // filled only where it is empty, so a reason recorded earlier for a person is
                // kept.
                DynamicObject[] researchers = researcherQueryService.queryResearchersByPlanId(planId);
                //调研结果填报状态
                Arrays.stream(researchers).filter(res -> !"F".equals(res.get("surverystatus"))).forEach(res -> res.set("surverystatus", "F"));
                //人员调研终止原因
                Arrays.stream(researchers).filter(res -> StringUtils.isEmpty(res.getString("termreason"))).forEach(res -> res.set("termreason", stopReason));

                researcherDomainService.updateResearchers(Arrays.asList(researchers));

                //修改入库草表的流程中状态为已终止

                DynamicObject[] files = tobeIntoPoolFileQueryService.queryTobePoolFilesByPlanId(planId);
                Arrays.stream(files).filter(file -> "0".equals(file.get("filestatus"))).forEach(file -> file.set("filestatus", "3")); //流程中->已终止

                // Files in any status other than "0" are passed to the update unchanged.
                tobeIntoPoolFileDomainService.updateFilesStatus(Arrays.asList(files));

                //修改呈报单的状态为终止
                DynamicObject[] reportApprs = reportApprQueryService.getReportApprByPlanId(planId);
                // Every bill id is collected, including bills already at "F", so an abandon
                // attempt is made for all of them after the updates.
                List<Long> reportApprIds = Arrays.stream(reportApprs).map(rep -> rep.getLong("id")).collect(Collectors.toList());
                batchIds.addAll(reportApprIds);
                Arrays.stream(reportApprs).filter(rep -> !"F".equals(rep.get("billstatus"))).forEach(rep -> rep.set("billstatus", "F"));

                reportApprDomainService.updateReportAppr(Arrays.asList(reportApprs));

            }
        }
        //已发布、草稿状态的修改为终止
        Arrays.stream(plans).filter(plan -> "0".equals(plan.get("filestatus")) || "1".equals(plan.get("filestatus"))).forEach(plan -> {
            // The time and operator come from the moment of the call and from the current request
            // user.
            plan.set("termreason", stopReason);
            plan.set("filestatus", "3");
            plan.set("operatetime", new Date());
            plan.set("operator", RequestContext.get().getCurrUserId());
        });

        // The full plan array is saved, so plans in other statuses are written back unchanged.
        researchPlanDomainService.updatePlans(Arrays.asList(plans));
        // Abandoning runs only after every update has been made, and the business key is the bill
        // id as text. A failure is logged and caught for each bill, so the remaining bills are
        // still processed and the error does not escape this method.
        for (Long batchId : batchIds) {
            try {
                WorkflowServiceHelper.abandonByBusienssKey(String.valueOf(batchId));
            } catch (Exception ex) {
                LOG.error("StopResearchOp.stop", ex);
            }
        }
    }


}
