/*
 * Discards report approvals, splitting the entities by whether they reference a research task. Ids
 * of entities with a task go to discardReportApprIds with DISCARD. Ids of entities without one go
 * to updateStatusByReportApprIdsWithStatusEnum with DISCARDBYNEW. Each call is made only when its
 * list is not empty, and both run inside the transaction. onPreparePropertys loads researchtask so
 * that the split can read it.
 */
package kd.sihc.soebs.opplugin.bakcadre.researcher;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soebs.business.application.service.bakcadre.ReportAppr2ResearcherStatusApplicationService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.enums.ReportAppr2ResearcherStatusEnum;

public final class ReportApprDiscardOp extends HRDataBaseOp {

    private static final ReportAppr2ResearcherStatusApplicationService reportAppr2ResearcherStatusApplicationService = ServiceFactory.getService(ReportAppr2ResearcherStatusApplicationService.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().add("researchtask");
    }

    @Override
    public void beginOperationTransaction(final BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        DynamicObject[] dataEntities = args.getDataEntities();
        List<Long> hasTaskIds = Lists.newArrayListWithCapacity(10);
        List<Long> noTaskIds = Lists.newArrayListWithCapacity(10);
        Arrays.stream(dataEntities).forEach(dataEntity -> {
            DynamicObject researchtask = dataEntity.getDynamicObject("researchtask");
            // Example: entity 1 has a task and entity 2 has none, giving hasTaskIds [1] and
            // noTaskIds [2], so each service call runs once.
            if (HRObjectUtils.isEmpty(researchtask)) {
                noTaskIds.add(dataEntity.getLong("id"));
            } else {
                hasTaskIds.add(dataEntity.getLong("id"));
            }
        });
        if (!hasTaskIds.isEmpty()) {
            reportAppr2ResearcherStatusApplicationService.discardReportApprIds(hasTaskIds, ReportAppr2ResearcherStatusEnum.DISCARD);
        }
        if (!noTaskIds.isEmpty()) {
            reportAppr2ResearcherStatusApplicationService.updateStatusByReportApprIdsWithStatusEnum(noTaskIds, ReportAppr2ResearcherStatusEnum.DISCARDBYNEW);
        }
    }

}
