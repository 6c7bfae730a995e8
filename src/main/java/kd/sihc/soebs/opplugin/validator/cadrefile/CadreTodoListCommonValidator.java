/*
 * Rejects a cadre-file to-do operation on any entry whose operatestatus is not "1". Each failing
 * entry gets one error.
 */
package kd.sihc.soebs.opplugin.validator.cadrefile;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 干部档案待办事项操作状态-校验器
 */
public class CadreTodoListCommonValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity extendedDataEntity : getDataEntities()) {
            // 仅操作状态为“待处理”（1）的待办可操作
            String operateStatus = extendedDataEntity.getDataEntity().getString("operatestatus");
            // Any other value fails this check, and so does an empty or missing status.
            if (!HRStringUtils.equals(operateStatus, "1")) {
                this.addErrorMessage(extendedDataEntity,
                        ResManager.loadKDString("仅支持对干部档案操作状态为“待处理”的数据进行操作。",
                                "CadreTodoListCommonValidator_0", "sihc-soebs-opplugin", new Object[0]));
            }
        }
    }
}
