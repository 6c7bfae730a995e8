/*
 * Handles report approvals saved again after rejection. It collects the primary keys of all
 * entities and, inside the transaction, sets their status to SAVEAFTERREJECT. This is done in a
 * single call to the shared status application service. The call is made even when the list of ids
 * is empty.
 */
package kd.sihc.soebs.opplugin.bakcadre.researcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soebs.business.application.service.bakcadre.ReportAppr2ResearcherStatusApplicationService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.enums.ReportAppr2ResearcherStatusEnum;

public final class ReportApprRejectToSubmitOp extends HRDataBaseOp {

    private static final ReportAppr2ResearcherStatusApplicationService reportAppr2ResearcherStatusApplicationService = ServiceFactory.getService(
            ReportAppr2ResearcherStatusApplicationService.class);

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        DynamicObject[] dataEntities = args.getDataEntities();
        List<Long> reportApprIds = new ArrayList<>(10);
        // Each primary key is cast to Long, so every entity's key must hold a Long value.
        Arrays.stream(dataEntities).forEach(entity -> reportApprIds.add((Long) entity.getPkValue()));
        reportAppr2ResearcherStatusApplicationService.updateStatusByReportApprIdsWithStatusEnum(
                reportApprIds, ReportAppr2ResearcherStatusEnum.SAVEAFTERREJECT);
    }
}
