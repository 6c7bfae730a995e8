/*
 * Finds the managing organization for a cadre by matching enabled rules against an administrative
 * organization and its ancestors. matchManageOrg loads every enabled rule once, then climbs the
 * parent chain with one query per level. At each level it checks each group's cadre rows through
 * the two fits helpers.
 */
package kd.sihc.soebs.business.domain.manageorg;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.common.constants.ManageOrgConstants;

/**
 * 管理组织规则匹配
 */
public class ManageOrgService implements ManageOrgConstants {

    private static final HRBaseServiceHelper RULE_HELPER = new HRBaseServiceHelper(MANAGE_ORG_ENTITY);

    private static final HRBaseServiceHelper ADMIN_ORG_HELPER = new HRBaseServiceHelper(ADMIN_ORG_ENTITY);

    /**
     * 匹配管理组织：已启用规则中，分组的行政组织为该组织本身（或为其上级且包含下级），
     * 且分组下有一行干部范围符合干部类别、职级、职等（勾选不限的不比较）。
     * 由该组织起逐级向上，最近的组织命中的规则优先。
     *
     * @return 命中规则的管理组织id，无命中为null
     */
    public Long matchManageOrg(Long adminOrgId, Long cadreTypeId, Long jobLevelId, Long jobGradeId) {
        DynamicObject[] rules = RULE_HELPER.loadDynamicObjectArray(new QFilter(ENABLE, QCP.equals, "1").toArray());
        Set<Long> visited = new HashSet<>();
        Long orgId = adminOrgId;
        // The walk stops at a null or 0 id, or when an id repeats, so a parent loop cannot run
        // forever. Example: org 3 sits under 2, which sits under 1, and the only rule group is on
        // org 2 with subordinates included. Step one finds nothing on 3, and step two returns that
        // rule's managing org.
        while (orgId != null && orgId != 0L && visited.add(orgId)) {
            boolean self = orgId.equals(adminOrgId);
            for (DynamicObject rule : rules) {
                for (DynamicObject group : rule.getDynamicObjectCollection(GROUP_ENTRY)) {
                    // Among rules matching at the same level, the first rule in load order wins.
                    if (group.getLong(ADM_ORG + ".id") == orgId && (self || group.getBoolean(INCLUDE_SUB))
                            && group.getDynamicObjectCollection(CADRE_SUB_ENTRY).stream()
                            .anyMatch(row -> fits(row, cadreTypeId, jobLevelId, jobGradeId))) {
                        return rule.getLong(MANAGE_ORG + ".id");
                    }
                }
            }
            DynamicObject org = ADMIN_ORG_HELPER.queryOne("id,parentorg", orgId);
            orgId = org == null ? null : org.getLong("parentorg.id");
        }
        return null;
    }

    private static boolean fits(DynamicObject row, Long cadreTypeId, Long jobLevelId, Long jobGradeId) {
        return fits(row, NO_LIMIT, CADRE_CATEGORY, cadreTypeId) && fits(row, LEVEL_NO_LIMIT, JOB_LEVEL, jobLevelId)
                && fits(row, GRADE_NO_LIMIT, JOB_GRADE, jobGradeId);
    }

    private static boolean fits(DynamicObject row, String noLimit, String field, Long id) {
        // With the no-limit flag unset, a null id never fits.
        return row.getBoolean(noLimit) || id != null && row.getLong(field + ".id") == id;
    }
}
