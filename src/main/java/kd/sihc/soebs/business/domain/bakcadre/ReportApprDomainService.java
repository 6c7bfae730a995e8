/*
 * Works on report approval bills: saves them, finds another submitted or approved bill of the same
 * research task, gets the researchers named in a bill's entries, and removes attachments.
 * ResearcherDomainService calls getResearcherByReportApprBill to reach the researchers of bills
 * whose status changes.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.queryservice.ReportApprQueryService;
import kd.sihc.soebs.business.queryservice.ResearcherQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * 呈报审批单
 */
public class ReportApprDomainService {

    private static final HRBaseServiceHelper REPORTAPPR_HELPER = new HRBaseServiceHelper(ReportApprQueryService.REPORTAPPR_ENTITY);

    /**
     * 有效呈报单的单据状态：已提交、已审核
     */
    private static final List<String> VALID_BILL_STATUS = Arrays.asList("B", "C");

    /**
     * Query services are fetched from ServiceFactory when the instance is built.
     */
    private final ReportApprQueryService reportApprQueryService = ServiceFactory.getService(ReportApprQueryService.class);

    private final ResearcherQueryService researcherQueryService = ServiceFactory.getService(ResearcherQueryService.class);

    public void updateReportAppr(List<DynamicObject> reportApprs) {
        // save writes new and changed bills alike, as one batch.
        REPORTAPPR_HELPER.save(reportApprs.toArray(new DynamicObject[0]));
    }

    /**
     * 同一调研任务下，除本单外已提交或已审核的呈报单；没有时为 null
     */
    public DynamicObject checkValidReportBill(long reportApprId, long researchTaskId) {
        // The bill itself is skipped by id, so checking a bill never finds itself. Example: bills
        // 7 (B) and 8 (A) of one task give 7 when checked from bill 9, and null when checked from
        // 7.
        return Arrays.stream(reportApprQueryService.getReportApprByTaskId(researchTaskId))
                .filter(bill -> bill.getLong("id") != reportApprId && VALID_BILL_STATUS.contains(bill.getString("billstatus")))
                .findFirst().orElse(null);
    }

    /**
     * 呈报单"呈报人员"分录所关联的调研人员
     */
    public DynamicObject[] getResearcherByReportApprBill(DynamicObject reportAppr) {
        // Entry rows without a researcher give id 0 and are dropped before the query.
        List<Long> researcherIds = reportAppr.getDynamicObjectCollection("rserentity").stream()
                .map(row -> row.getLong("researcher.id")).filter(id -> id != 0L).collect(Collectors.toList());
        return researcherQueryService.queryResearchers(researcherIds);
    }

    public void batchRemoveAttach(String entityName, List<Object> pkIds) {
        // One removal call per primary key, all for the same entity.
        pkIds.forEach(pkId -> AttachmentServiceHelper.removeAttachments(entityName, pkId));
    }
}
