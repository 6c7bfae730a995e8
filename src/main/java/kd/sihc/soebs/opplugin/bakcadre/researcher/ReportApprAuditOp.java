/*
 * Runs after the operation's transaction step for an audited report approval. It passes all
 * entities to ReportAppr2ResearcherStatusApplicationService with status AUDITANDWAITCREATE.
 * onPreparePropertys loads the header fields, researcher entry rows, attachment panel and research
 * task, so that service can read them from the entities. The service is held in a static field
 * shared by all instances.
 */
package kd.sihc.soebs.opplugin.bakcadre.researcher;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soebs.business.application.service.bakcadre.ReportAppr2ResearcherStatusApplicationService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.enums.ReportAppr2ResearcherStatusEnum;

public final class ReportApprAuditOp extends HRDataBaseOp {

    private static final ReportAppr2ResearcherStatusApplicationService reportAppr2ResearcherStatusApplicationService = ServiceFactory.getService(
            ReportAppr2ResearcherStatusApplicationService.class);

    @Override
    public void onPreparePropertys(final PreparePropertysEventArgs args) {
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
        args.getFieldKeys().add("attachmentpanel");
        args.getFieldKeys().add("researchtask");
    }

    @Override
    public void afterExecuteOperationTransaction(final AfterOperationArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        // Every entity gets the same status, whether or not it is linked to a task.
        reportAppr2ResearcherStatusApplicationService.updateStatusWithOtherService(dataEntities, ReportAppr2ResearcherStatusEnum.AUDITANDWAITCREATE);
    }

}
