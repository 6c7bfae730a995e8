/*
 * Handles a report approval that failed audit. First, all entities' primary keys go in one call to
 * ResearcherDomainService, which sets their status to REJECT. Then, for entities linked to a
 * research task, the ids of their researchers are gathered and stopped in one batch through
 * ResearcherStopService. onPreparePropertys loads the task and the researcher entry rows that this
 * second pass reads.
 */
package kd.sihc.soebs.opplugin.bakcadre.researcher;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soebs.business.domain.bakcadre.ResearcherDomainService;
import kd.sihc.soebs.business.domain.bakcadre.ResearcherStopService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.enums.ReportAppr2ResearcherStatusEnum;

/**
 * @说明：上报审批审核不通过后处理
 */
public final class ReportApprAuditNotPassOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        args.getFieldKeys().add("rserentity");
        args.getFieldKeys().add("researchtask");
        args.getFieldKeys().add("rserentity.researcher");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        DynamicObject[] dataEntities = args.getDataEntities();
        List<Long> reportApprIds = new ArrayList<>(10);
        // The cast requires each primary key to be a Long; the REJECT update covers every entity,
        // with or without a task.
        Arrays.stream(dataEntities).forEach(entity -> reportApprIds.add((Long) entity.getPkValue()));
        ResearcherDomainService researcherDomainService =
                ServiceFactory.getService(ResearcherDomainService.class);
        researcherDomainService.updateSurveryAndApproveStatusByReportapprIds(
                reportApprIds, ReportAppr2ResearcherStatusEnum.REJECT);
        List<Long> reportTaskIds = new ArrayList<>(10);
        // A researcher listed in several rows or entities appears here more than once, and the
        // list is passed on as it is.
        List<Long> researcherIds = Lists.newArrayListWithCapacity(10);
        // Example: entity A (task T1, researchers r1 and r2) and entity B (no task, researcher r3)
        // give reportTaskIds [T1] and researcherIds [r1, r2], so r3 is not stopped.
        for (DynamicObject dataEntity : dataEntities) {
            // 任务，任务可能为空，没有任务不处理
            DynamicObject researchTask = dataEntity.getDynamicObject("researchtask");
            // Entities without a task add no task id and none of their researchers.
            if (HRObjectUtils.isEmpty(researchTask)) {
                continue;
            }
            reportTaskIds.add(researchTask.getLong("id"));
            // 人
            DynamicObjectCollection collection = dataEntity.getDynamicObjectCollection(
                    "rserentity");
            for (DynamicObject obj : collection) {
                DynamicObject researcher = obj.getDynamicObject("researcher");
                // Rows whose researcher reference is empty are skipped.
                if (!HRObjectUtils.isEmpty(researcher)) {
                    researcherIds.add(researcher.getLong("id"));
                }
            }
        }
        // The researchers of the entities with a task are stopped, if any were found.
        if(!reportTaskIds.isEmpty() && !researcherIds.isEmpty() ){
            // 停止调研人选
            ResearcherStopService.batchStopResearcher(researcherIds);
        }
    }
}
