/*
 * Pauses research tasks and the records that depend on them. Task ids arrive as a JSON array in
 * the STOPTASKID variable, and the stop reason comes from the first data entity. Tasks at status 0
 * or 1 become 4 with the reason and the current time, and all queried tasks are then saved. For
 * each task, every researcher is set to F with the reason, report approvals at A or G move to F,
 * and ResearcherStopService.updatePlanWhenAllTaskStop is called with the task.
 */
package kd.sihc.soebs.opplugin.bakcadre;

import com.alibaba.fastjson.JSONArray;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soebs.business.domain.bakcadre.ReportApprDomainService;
import kd.sihc.soebs.business.domain.bakcadre.ResearchTaskDomainService;
import kd.sihc.soebs.business.domain.bakcadre.ResearcherDomainService;
import kd.sihc.soebs.business.domain.bakcadre.ResearcherStopService;
import kd.sihc.soebs.business.queryservice.ReportApprQueryService;
import kd.sihc.soebs.business.queryservice.ResearchTaskQueryService;
import kd.sihc.soebs.business.queryservice.ResearcherQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * 调研任务-暂停调研 OP
 */
public final class StopTaskOp extends HRDataBaseOp {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        //初始化相关业务接口
        ResearchTaskDomainService researchTaskDomainService = ServiceFactory
                .getService(ResearchTaskDomainService.class);
        ResearchTaskQueryService researchTaskQueryService = ServiceFactory.getService(ResearchTaskQueryService.class);
        ResearcherQueryService researcherQueryService = ServiceFactory.getService(ResearcherQueryService.class);
        ResearcherDomainService researcherDomainService = ServiceFactory
                .getService(ResearcherDomainService.class);
        ReportApprQueryService reportApprQueryService = ServiceFactory.getService(ReportApprQueryService.class);
        ReportApprDomainService reportApprDomainService = ServiceFactory.getService(ReportApprDomainService.class);
        DynamicObject dataentity = args.getDataEntities()[0];
        String stopReason = dataentity.getString("stopreason");
        Object ids = getOption().getVariableValue("STOPTASKID");
        List<Long> idList = JSONArray.parseArray(String.valueOf(ids),Long.class);
        //获取调研任务对象
        DynamicObject[] tasks = researchTaskQueryService.queryResearchTasks(idList);
        // Tasks in other states, for example 3 or already 4, keep their status and reason but are
        // still included in the update below.
        Arrays.stream(tasks)
                .filter(task -> "0".equals(task.get("taskstatus")) || "1".equals(task.get("taskstatus"))) //任务状态 待开始，进行中 ——》暂停（4）
                .forEach(task -> {
                    //将任务状态改为4- 暂停，并维护暂停操作时间，暂停原因
                    task.set("termreason", stopReason);
                    task.set("taskstatus", "4");
                    task.set("operatetime",new Date());
                });
        researchTaskDomainService.updateTasks(Arrays.asList(tasks));
        for (DynamicObject task : tasks) {
            //通过任务id拿到调研人员对象
            DynamicObject[] researchers = researcherQueryService.queryAllResearchersByTask(task.getLong("id"));
            // 调研任务-暂停 将调研人员状态变为 暂停
            Arrays.stream(researchers).forEach((res) -> {
                // Unlike the task filter, this sets every researcher of the task to F whatever its
                // current status.
                res.set("surverystatus", "F");
                res.set("termreason", stopReason);
            });
            researcherDomainService.updateResearchers(Arrays.asList(researchers));
            //通过任务id，获取对应的报批表，将状态变为F
            DynamicObject[] reportApprs = reportApprQueryService.getReportApprByTaskId(task.getLong("id"));
            // Approvals in other states keep their billstatus, but the whole array is still saved.
            Arrays.stream(reportApprs).filter(rep -> "A".equals(rep.get("billstatus")) || "G".equals(rep.get("billstatus")))
                    .forEach(rep -> rep.set("billstatus","F"));
            reportApprDomainService.updateReportAppr(Arrays.asList(reportApprs));
            // Called once per task, after the update of every task above has been saved.
            ResearcherStopService.updatePlanWhenAllTaskStop(task);
        }
    }
}
