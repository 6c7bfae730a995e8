/*
 * Moves researcher rows of research tasks through their survey states. It builds new researchers
 * and marks task researchers as waiting to report when a result is entered. It also links or
 * unlinks them to a report approval bill, deletes those added only by a bill, and sets them to the
 * states tied to a bill event. In this file A means in research and B waiting to report, and
 * ReportAppr2ResearcherStatusEnum supplies the survey and approval states for a bill event; every
 * write goes through updateResearchers.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.queryservice.ReportApprQueryService;
import kd.sihc.soebs.business.queryservice.ResearcherQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.enums.ReportAppr2ResearcherStatusEnum;

/**
 * 调研人员
 */
public class ResearcherDomainService {

    private static final HRBaseServiceHelper RESEARCHER_HELPER = new HRBaseServiceHelper("soebs_researchernew");

    private final ResearcherQueryService researcherQueryService = ServiceFactory.getService(ResearcherQueryService.class);

    private final ReportApprQueryService reportApprQueryService = ServiceFactory.getService(ReportApprQueryService.class);

    private final ReportApprDomainService reportApprDomainService = ServiceFactory.getService(ReportApprDomainService.class);

    public void updateResearchers(List<DynamicObject> researchers) {
        RESEARCHER_HELPER.save(researchers.toArray(new DynamicObject[0]));
    }

    /**
     * 新的调研人员
     */
    public DynamicObject buildResearcher(long taskId, DynamicObject employee, String surveryStatus) {
        DynamicObject researcher = RESEARCHER_HELPER.generateEmptyDynamicObject();
        // The id is generated on build so it can be written back to the result entry before
        // anything is saved.
        researcher.set("id", ID.genLongId());
        researcher.set("researchtask", taskId);
        researcher.set("employee", employee);
        // fullname is copied from the employee's name at build time.
        researcher.set("fullname", employee.getString("name"));
        researcher.set("surverystatus", surveryStatus);
        return researcher;
    }

    /**
     * 录入调研结果：任务下调研中的人员及新增人员均为待呈报，新增人员回写到分录
     */
    public void saveResearchResult(DynamicObject result) {
        long taskId = result.getLong("researchtask_id");
        List<DynamicObject> researchers = new ArrayList<>(16);
        // Only researchers still in state A move to B; those in later states keep theirs.
        Arrays.stream(researcherQueryService.queryAllResearchersByTask(taskId))
                .filter(researcher -> "A".equals(researcher.getString("surverystatus")))
                .forEach(researcher -> {
                    researcher.set("surverystatus", "B");
                    researchers.add(researcher);
                });
        // Rows whose addresearcher is 0 have no researcher yet; rows already linked are skipped,
        // so entering the same result twice does not create duplicates.
        result.getDynamicObjectCollection("addpersonentity").stream()
                .filter(row -> row.getLong("addresearcher_id") == 0L)
                .forEach(row -> {
                    DynamicObject researcher = buildResearcher(taskId, row.getDynamicObject("addemployee"), "B");
                    // The new id is written back so the row stays linked; the result object itself
                    // is not saved by this method.
                    row.set("addresearcher", researcher.getLong("id"));
                    researchers.add(researcher);
                });
        // Changed and newly built researchers are saved together.
        updateResearchers(researchers);
    }

    /**
     * 在途（调研中、待呈报、呈报中、待入池）的这些员工的调研人员
     */
    public DynamicObject[] validateEmployeesInWay(List<Long> employeeIds) {
        return researcherQueryService.queryInWayResearchers(employeeIds);
    }

    public Set<Long> getAllInWayEmployees() {
        // Collects the employee ids of the researchers returned for a null employee list; the set
        // drops repeats.
        return Arrays.stream(researcherQueryService.queryInWayResearchers(null))
                .map(researcher -> researcher.getLong("employee.id")).collect(Collectors.toSet());
    }

    /**
     * 调研人员记下所在呈报单（单号与单据id）
     */
    public void updateResearcherByRserentityResearcherId(DynamicObject[] researchers, String billNo, Long reportApprId) {
        // All given researchers get the same bill number and id, then are saved in one batch.
        Arrays.stream(researchers).forEach(researcher -> {
            researcher.set("reportapprno", billNo);
            researcher.set("reportappr", reportApprId);
        });
        updateResearchers(Arrays.asList(researchers));
    }

    public void updateResearcherWhenSaveOrSubmit(String billNo, long reportApprId, List<Long> researcherIds) {
        updateResearcherByRserentityResearcherId(researcherQueryService.queryResearchers(researcherIds), billNo, reportApprId);
    }

    /**
     * 呈报单删除后，任务内调研人员的呈报信息清空
     */
    public void clearTaskResearcherInfo(List<Object> researcherIds) {
        // An empty number and id 0 remove the link to the deleted bill; the researchers themselves
        // remain.
        updateResearcherByRserentityResearcherId(researcherQueryService.queryResearchers(researcherIds), "", 0L);
    }

    /**
     * 非任务内（呈报单新增）的调研人员直接删除
     */
    public void deleteTempResearchers(List<Long> researcherIds) {
        // Deleted by primary key without loading the rows first.
        RESEARCHER_HELPER.delete(researcherIds.toArray());
    }

    public void updateSurveryAndApproveStatusByReportapprIds(List<Long> reportApprIds, ReportAppr2ResearcherStatusEnum statusEnum) {
        updateSurveryAndApproveStatusByReportappr(reportApprQueryService.queryReportApprs(reportApprIds), statusEnum);
    }

    /**
     * 呈报单的调研人员按单据事件改调研状态与审批状态，返回这些人员
     */
    public List<DynamicObject> updateSurveryAndApproveStatusByReportappr(DynamicObject[] reportApprs, ReportAppr2ResearcherStatusEnum statusEnum) {
        // Researchers of all bills are gathered into one list; a researcher named on two bills
        // appears twice and gets the same states.
        List<DynamicObject> researchers = Arrays.stream(reportApprs)
                .flatMap(bill -> Arrays.stream(reportApprDomainService.getResearcherByReportApprBill(bill)))
                .collect(Collectors.toList());
        researchers.forEach(researcher -> {
            // Both states come from the enum value for the bill event.
            researcher.set("surverystatus", statusEnum.getSurveryStatus());
            researcher.set("approvestatus", statusEnum.getApproveStatus());
        });
        updateResearchers(researchers);
        return researchers;
    }
}
