/*
 * The two business-status codes of a cadre probation bill that the code names here: "A" and "D".
 */
package kd.sihc.soebs.common.enums;

/**
 * 干部转正单业务状态（soebs_cadreprobation.bussinessstatus）
 */
public enum ProbationBusinessStatusEnum {
    /**
     * 待转正
     */
    PENDING_CONVERSION("A"),
    /**
     * 已废弃
     */
    DISCARDED("D");

    private final String code;

    ProbationBusinessStatusEnum(String code) {
        this.code = code;
    }

    /**
     * The code as it is stored in the bill's status field.
     */
    public String getCode() {
        return code;
    }
}
