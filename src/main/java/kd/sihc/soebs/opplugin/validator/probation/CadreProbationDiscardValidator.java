/*
 * Lets a cadre probation record be discarded only while its business status equals the
 * pending-conversion code and it has no regular result. For any other entity, validate sets a
 * readable bill label and adds an error, which blocks that entity.
 */
package kd.sihc.soebs.opplugin.validator.probation;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.common.enums.ProbationBusinessStatusEnum;

/**
 * Description: 干部转正废弃校验器
 *
 */
public class CadreProbationDiscardValidator  extends AbstractValidator {
    @Override
    public void validate() {
        ExtendedDataEntity[] selectedData = this.getDataEntities();
        // Each selected entity is checked on its own, so one failure does not stop the others from
        // being checked.
        for (ExtendedDataEntity selectedDatum : selectedData) {
            DynamicObject data = selectedDatum.getDataEntity();
            String businessStatus = data.getString("bussinessstatus");
            // A null reference here means no regular result has been recorded yet.
            DynamicObject regularResult = data.getDynamicObject("regluarresult");
            //不满足业务状态为待转正并且无转正结果的数据，添加错误信息
            if (!(HRStringUtils.equals(ProbationBusinessStatusEnum.PENDING_CONVERSION.getCode(), businessStatus) && Objects.isNull(regularResult))) {
                // Labels the failing entity as the person's name followed by their employee number
                // in full-width parentheses, so the error names who was rejected rather than a
                // bill number.
                selectedDatum.setBillNo(data.getString("empperson.name")+"（"+data.getString("empperson.empnumber") + "）") ;
                this.addErrorMessage(selectedDatum, ResManager.loadKDString("只可废弃转正状态为“待转正”且无转正结果的数据。", "CadreProbationDiscardValidator_0", "sihc-soebs-opplugin", new Object[0]));
            }
        }
    }
}
