/*
 * Checks a manage-org rule before it takes effect. The rule needs at least one group. Each group
 * needs an admin org and at least one cadre-scope row. In each cadre-scope row, the category,
 * level and grade must each be filled in unless its no-limit box is ticked. The class implements
 * ManageOrgConstants so the keys can be used without a prefix.
 */
package kd.sihc.soebs.opplugin.validator.manageorg;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.sihc.soebs.common.constants.ManageOrgConstants;

/**
 * 管理组织规则生效校验：每个分组须有行政组织和干部范围，未勾选不限的干部类别、职级、职等须填写
 */
public class ManageOrgValidator extends AbstractValidator implements ManageOrgConstants {

    @Override
    public void validate() {
        for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
            DynamicObjectCollection groups = extendedDataEntity.getDataEntity().getDynamicObjectCollection(GROUP_ENTRY);
            // An empty group list gets this error, and the loops below then do nothing, so it is
            // the only message for that rule.
            if (groups.isEmpty()) {
                this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("请至少维护一行分组。",
                        "ManageOrgValidator_0", "sihc-soebs-opplugin"));
            }
            for (int i = 0; i < groups.size(); i++) {
                DynamicObject group = groups.get(i);
                DynamicObjectCollection cadreRows = group.getDynamicObjectCollection(CADRE_SUB_ENTRY);
                // One message covers both a missing admin org (id 0) and an empty cadre scope. Row
                // numbers in the messages start at 1.
                if (group.getLong(ADM_ORG + ".id") == 0L || cadreRows.isEmpty()) {
                    this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("分组第%s行：请填写行政组织和干部范围。",
                            "ManageOrgValidator_1", "sihc-soebs-opplugin", i + 1));
                }
                for (int j = 0; j < cadreRows.size(); j++) {
                    DynamicObject row = cadreRows.get(j);
                    // The three checks are joined with ||, so a row gets at most one message even
                    // if several pairs are missing. Example: in group 2, cadre row 1 with
                    // levelnolimit unticked and no joblevel is reported as group row 2, scope row
                    // 1.
                    if (missing(row, NO_LIMIT, CADRE_CATEGORY) || missing(row, LEVEL_NO_LIMIT, JOB_LEVEL)
                            || missing(row, GRADE_NO_LIMIT, JOB_GRADE)) {
                        this.addErrorMessage(extendedDataEntity, ResManager.loadKDString(
                                "分组第%s行干部范围第%s行：未勾选不限时，干部类别、职级、职等须填写。",
                                "ManageOrgValidator_2", "sihc-soebs-opplugin", i + 1, j + 1));
                    }
                }
            }
        }
    }

    /**
     * Returns true only when the no-limit box is unticked and the reference id is 0. A ticked box
     * passes even if the reference is empty.
     */
    private static boolean missing(DynamicObject row, String noLimit, String field) {
        return !row.getBoolean(noLimit) && row.getLong(field + ".id") == 0L;
    }
}
