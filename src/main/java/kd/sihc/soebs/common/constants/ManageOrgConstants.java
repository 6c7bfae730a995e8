/*
 * Field and entity keys for manage-org rules: each rule holds group rows, and each group holds
 * cadre-scope rows. ManageOrgValidator reads these keys to check a rule before it takes effect.
 */
package kd.sihc.soebs.common.constants;

/**
 * 管理组织规则：实体与字段标识
 */
public interface ManageOrgConstants {

    /** 管理组织规则 */
    String MANAGE_ORG_ENTITY = "soebs_manageorg";

    /** 行政组织（上级组织 parentorg） */
    String ADMIN_ORG_ENTITY = "haos_adminorghrf7";

    String MANAGE_ORG = "manageorg";

    /** 启用状态，"1" 为已启用 */
    String ENABLE = "enable";

    /** 分组分录 */
    String GROUP_ENTRY = "groupentity";

    String ADM_ORG = "admorg";

    String INCLUDE_SUB = "includesub";

    /** 分组下的干部范围子分录 */
    String CADRE_SUB_ENTRY = "cadsubentity";

    /**
     * NO_LIMIT, LEVEL_NO_LIMIT and GRADE_NO_LIMIT are checkboxes paired with CADRE_CATEGORY,
     * JOB_LEVEL and JOB_GRADE. ManageOrgValidator asks for the reference only when its checkbox is
     * unchecked.
     */
    String NO_LIMIT = "nolimit";

    String CADRE_CATEGORY = "cadrecategory";

    String LEVEL_NO_LIMIT = "levelnolimit";

    String JOB_LEVEL = "joblevel";

    String GRADE_NO_LIMIT = "gradenolimit";

    String JOB_GRADE = "jobgrade";
}
