/*
 * Cleans up after report approvals are deleted. In the transaction step, each researcher entry row
 * is split by whether its researcher has a research task. Researchers without a task are deleted
 * through deleteTempResearchers. Researchers with a task have their task-related fields cleared,
 * and their tasks' report approval data is updated. The task-linked researcher ids are kept in
 * taskResearcherIds so that afterExecuteOperationTransaction can remove their attachments from
 * soebs_researchernew. That requires beginOperationTransaction to run first on the same plugin
 * instance.
 */
package kd.sihc.soebs.opplugin.bakcadre.researcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soebs.business.domain.bakcadre.ReportApprDomainService;
import kd.sihc.soebs.business.domain.bakcadre.ResearchTaskDomainService;
import kd.sihc.soebs.business.domain.bakcadre.ResearcherDomainService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * @说明：上报审批删除后处理
 */
public final class ReportApprDeleteOp extends HRDataBaseOp {

    /**
     * State shared between the two transaction callbacks; it is filled in the first and read in
     * the second.
     */
    private List<Object> taskResearcherIds = new ArrayList<>(10);
    private ResearchTaskDomainService researchTaskDomainService =
            ServiceFactory.getService(ResearchTaskDomainService.class);

    private ReportApprDomainService reportApprDomainService =
            ServiceFactory.getService(ReportApprDomainService.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        args.getFieldKeys().add("rserentity");
        args.getFieldKeys().add("billno");
        args.getFieldKeys().add("rserentity.researcher");
        args.getFieldKeys().add("billstatus");
        args.getFieldKeys().add("reportorg");
        args.getFieldKeys().add("org");
        args.getFieldKeys().add("manageorg");
        args.getFieldKeys().add("idensubject");
        args.getFieldKeys().add("repdate");
        args.getFieldKeys().add("reportdesc");
        args.getFieldKeys().add("researcher.researchtask");
        args.getFieldKeys().add("researcher");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        DynamicObject[] dataEntities = args.getDataEntities();
        List<Long> noTaskResearcherIds = new ArrayList<>(10);
        List<Long> researchTaskIds = new ArrayList<>(10);
        Arrays.stream(dataEntities).forEach(entity -> {
            // 按是否关联任务区分调研人选
            DynamicObjectCollection rseEntityList = entity.getDynamicObjectCollection("rserentity");
            rseEntityList.forEach(rseEntity -> {
                // A researcher without a task yields 0 here. Example: rows (r1, task 0) and (r2,
                // task 7) give noTaskResearcherIds [r1], researchTaskIds [7] and taskResearcherIds
                // [r2].
                long researchTaskId = rseEntity.getLong("researcher.researchtask.id");
                if (researchTaskId == 0) {
                    noTaskResearcherIds.add(rseEntity.getLong("researcher.id"));
                } else {
                    // The task id is added once per row, so a task shared by several researchers
                    // appears several times.
                    researchTaskIds.add(researchTaskId);
                    taskResearcherIds.add(rseEntity.getLong("researcher.id"));
                }
            });
        });
        // 处理非任务的
        if (noTaskResearcherIds.size() > 0) {
            ResearcherDomainService rds = ServiceFactory.getService(ResearcherDomainService.class);
            rds.deleteTempResearchers(noTaskResearcherIds);
        }
        // 处理任务内的
        if (taskResearcherIds.size() > 0) {
            // 进行人次调研相关字段清空
            ResearcherDomainService rds = ServiceFactory.getService(ResearcherDomainService.class);
            rds.clearTaskResearcherInfo(taskResearcherIds);
            // 更新任务的上报审批信息
            researchTaskDomainService.batchUpdateReportapprWhenSaveOrSubmit("", 0L, researchTaskIds);
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        // Attachments are removed only after the transaction step, and only when task-linked
        // researchers were found.
        if (taskResearcherIds.size() > 0) {
            // 移除调研人选的附件
            reportApprDomainService.batchRemoveAttach("soebs_researchernew",taskResearcherIds);
        }
    }
}
