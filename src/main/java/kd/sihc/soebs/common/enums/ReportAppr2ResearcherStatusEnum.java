/*
 * Each constant pairs a research-status code with an approval-status code, and both are written to
 * a bill's researchers for one event. DISCARD and DISCARDBYNEW share approval code "4". They
 * differ only in research status: "B" returns the researcher to awaiting report, and "F" ends the
 * research. ResearcherOnWayWhenPalnValidator names "E" and "B" directly. The "D" set by
 * AUDITANDWAITCREATE falls into that validator's default branch.
 */
package kd.sihc.soebs.common.enums;

/**
 * What an event of a report approval bill does to the bill's researchers: their research status
 * (surverystatus) and their approval status (approvestatus).
 */
public enum ReportAppr2ResearcherStatusEnum {

    /** 提交：呈报中，审批中 */
    SUBMIT("E", "1"),
    /** 审核通过：待入池，审批通过 */
    AUDITANDWAITCREATE("D", "2"),
    /** 审核不通过：审批不通过 */
    REJECT("C", "3"),
    /** 打回后重新保存：待呈报，待提交 */
    SAVEAFTERREJECT("B", "0"),
    /** 废弃关联任务的呈报单：回到待呈报 */
    DISCARD("B", "4"),
    /** 废弃新增人员的呈报单：已终止 */
    DISCARDBYNEW("F", "4");

    private final String surveryStatus;

    private final String approveStatus;

    ReportAppr2ResearcherStatusEnum(String surveryStatus, String approveStatus) {
        this.surveryStatus = surveryStatus;
        this.approveStatus = approveStatus;
    }

    public String getSurveryStatus() {
        return surveryStatus;
    }

    public String getApproveStatus() {
        return approveStatus;
    }
}
