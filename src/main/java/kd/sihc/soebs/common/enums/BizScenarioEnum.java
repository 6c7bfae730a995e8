/*
 * Business scenarios for Word file templates. Each scenario has a string key from "1" to "7", and
 * valueByKey maps a stored key back to its constant.
 */
package kd.sihc.soebs.common.enums;

/**
 * Word文件模板的业务场景
 */
public enum BizScenarioEnum {

    CADRE_RESUME_99("1"),
    APPOINTMENT_APPROVAL("2"),
    APPOINTMENT_RECORD("3"),
    PUBLIC_NOTICE("4"),
    ISSUE_DOCUMENT("5"),
    STD_FORM("6"),
    STD_EVAL("7");

    private final String key;

    BizScenarioEnum(String key) {
        this.key = key;
    }

    /**
     * @return 业务场景标识对应的枚举，未知标识为null
     */
    public static BizScenarioEnum valueByKey(String key) {
        // Scans the constants in declaration order. A null key or an unknown key matches nothing,
        // because String.equals(null) is false, so the method returns null. Callers have to check
        // for null.
        for (BizScenarioEnum value : values()) {
            if (value.key.equals(key)) {
                return value;
            }
        }
        return null;
    }
}
