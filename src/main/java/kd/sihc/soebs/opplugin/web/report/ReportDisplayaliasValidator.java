/*
 * Checks every row of the report's entry: each row needs a display alias that is not blank, and no
 * alias may appear twice. Aliases are compared after trimming, and each bill gets its own set of
 * aliases.
 */
package kd.sihc.soebs.opplugin.web.report;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * 报表显示别名校验：分录中的显示别名须填写且不可重复
 */
public class ReportDisplayaliasValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
            Set<String> aliases = new HashSet<>();
            int index = 0;
            for (DynamicObject row : extendedDataEntity.getDataEntity().getDynamicObjectCollection("entryentity")) {
                // The index is increased before the checks, so the row numbers in messages start
                // at 1.
                index++;
                String alias = row.getString("displayalias");
                if (alias == null || alias.trim().isEmpty()) {
                    this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("第%s行：请填写显示别名。",
                            "ReportDisplayaliasValidator_0", "sihc-soebs-opplugin", index));
                } else if (!aliases.add(alias.trim())) {
                    this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("第%s行：显示别名“%s”重复。",
                            "ReportDisplayaliasValidator_1", "sihc-soebs-opplugin", index, alias));
                }
            }
        }
    }
}
