/*
 * Moves the survey and approval status of researchers when events happen on report approval bills.
 * Status updates go to the researcher domain service. Discarding also clears the bill link on the
 * researchers and their research tasks. Approval also creates to-be-pooled files from the same
 * researchers whose status changed.
 */
package kd.sihc.soebs.business.application.service.bakcadre;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.business.domain.bakcadre.ResearchTaskDomainService;
import kd.sihc.soebs.business.domain.bakcadre.ResearcherDomainService;
import kd.sihc.soebs.business.domain.bakcadre.TobeIntoPoolFileDomainService;
import kd.sihc.soebs.business.queryservice.ReportApprQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.enums.ReportAppr2ResearcherStatusEnum;

/**
 * 呈报审批单的事件对其调研人员状态的影响
 */
public class ReportAppr2ResearcherStatusApplicationService {

    /**
     * Service instances come from the factory once per instance of this class and are shared by
     * every method.
     */
    private final ResearcherDomainService researcherDomainService = ServiceFactory.getService(ResearcherDomainService.class);

    private final ResearchTaskDomainService researchTaskDomainService = ServiceFactory.getService(ResearchTaskDomainService.class);

    private final TobeIntoPoolFileDomainService tobeIntoPoolFileDomainService = ServiceFactory.getService(TobeIntoPoolFileDomainService.class);

    private final ReportApprQueryService reportApprQueryService = ServiceFactory.getService(ReportApprQueryService.class);

    /**
     * Updates by bill ids alone, with no bill loading and no link clearing.
     */
    public void updateStatusByReportApprIdsWithStatusEnum(List<Long> reportApprIds, ReportAppr2ResearcherStatusEnum statusEnum) {
        researcherDomainService.updateSurveryAndApproveStatusByReportapprIds(reportApprIds, statusEnum);
    }

    /**
     * 废弃关联任务的呈报单：调研人员改状态，人员与任务不再记着该单
     */
    public void discardReportApprIds(List<Long> reportApprIds, ReportAppr2ResearcherStatusEnum statusEnum) {
        // The bills are loaded first because both the researcher update and the task ids below are
        // read from them.
        DynamicObject[] reportApprs = reportApprQueryService.queryReportApprs(reportApprIds);
        List<DynamicObject> researchers = researcherDomainService.updateSurveryAndApproveStatusByReportappr(reportApprs, statusEnum);
        // The researchers returned by the status update are the ones whose bill link is reset to
        // empty number and id 0.
        researcherDomainService.updateResearcherByRserentityResearcherId(researchers.toArray(new DynamicObject[0]), "", 0L);
        // One task id per bill, taken from researchtask.id. Bills on the same task give repeated
        // ids.
        List<Long> taskIds = Arrays.stream(reportApprs).map(bill -> bill.getLong("researchtask.id")).collect(Collectors.toList());
        // Clears the bill number and id held on the tasks. The same empty and 0 values are used as
        // for the researchers.
        researchTaskDomainService.batchUpdateReportapprWhenSaveOrSubmit("", 0L, taskIds);
    }

    /**
     * 审核通过：调研人员改状态，并为其生成待入库对象
     */
    public void updateStatusWithOtherService(DynamicObject[] reportApprs, ReportAppr2ResearcherStatusEnum statusEnum) {
        // The status must change first, because the to-be-pooled files are built from the
        // researchers that this update returns.
        List<DynamicObject> researchers = researcherDomainService.updateSurveryAndApproveStatusByReportappr(reportApprs, statusEnum);
        tobeIntoPoolFileDomainService.createTobeIntoPoolFiles(researchers);
    }
}
