/*
 * Runs only when the operation key is enterresult and the workflow option modeltypeforwf is
 * "list"; all other operations pass unchecked. In that case it allows at most one selected row,
 * reloads that probation record's business status from the database, and rejects the row unless
 * the status is "A".
 */
package kd.sihc.soebs.opplugin.validator.cadrefile;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * @description 干部档案之 列表工作流中校验器
 */
public class CadreProbationBillListValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        String modelTypeForWf = getOption().getVariableValue("modeltypeforwf");
        //干部提前/延迟转正
        if (HRObjectUtils.equals(getOperateKey(), "enterresult") && HRStringUtils.equals("list", modelTypeForWf)) {
            ExtendedDataEntity[] dataEntities = getDataEntities();
            // More than one row throws instead of adding a row message, so the whole operation
            // stops.
            if (dataEntities.length > 1) {
                throw new KDBizException(ResManager.loadKDString("只可选择一行数据操作。",
                        "CadreProbationBillListValidator_1", "sihc-soebs-opplugin", new Object[0]));
            }
            // With zero rows nothing is loaded and the operation passes.
            if (dataEntities.length == 1) {
                DynamicObject dataEntity = dataEntities[0].getDataEntity();
                Object pkValue = dataEntity.getPkValue();
                HRBaseServiceHelper cadreprobationHelper = HRBaseServiceHelper.create("soebs_cadreprobation");
                // Only the status field is loaded, and the stored value is checked rather than the
                // one held in memory.
                DynamicObject cadreprobation = cadreprobationHelper.loadOne("bussinessstatus", pkValue);
                String status = cadreprobation.getString("bussinessstatus");
                if (!"A".equals(status)) {
                    addErrorMessage(dataEntities[0], ResManager.loadKDString("只可操作转正状态为“待转正”的数据。",
                            "CadreProbationBillListValidator_2", "sihc-soebs-opplugin", new Object[0]));
                }
            }

        }
    }
}
