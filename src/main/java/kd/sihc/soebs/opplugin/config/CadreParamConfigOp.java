/*
 * After the transaction ends, copies each saved entity's boolean "ifendstatus" into a single
 * soecs_systemconfig record found by a fixed id. The boolean is stored there as the string "1" or
 * "0".
 */
package kd.sihc.soebs.opplugin.config;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

/**
 * 干部参数配置
 *
 */
public final class CadreParamConfigOp extends HRDataBaseOp {

    private static HRBaseServiceHelper SYSTEMCONFIG_HELPER = new HRBaseServiceHelper("soecs_systemconfig");

    /**
     * Every entity in the batch targets this one record, so with several entities the last one's
     * value is the one that stays.
     */
    private static Long SYSTEM_CONFIG_ID = 1010L;

    private static String I_FEND_STATUS = "ifendstatus";

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            boolean status = dataEntity.getBoolean(I_FEND_STATUS);
            // Loads only the "ifendstatus" field of the record. If no record has this id, the
            // entity is skipped without an error.
            DynamicObject dy = SYSTEMCONFIG_HELPER.queryOne(I_FEND_STATUS, SYSTEM_CONFIG_ID);
            if (dy != null) {
                // For example, true is written as "1" and false as "0".
                if (status) {
                    dy.set(I_FEND_STATUS, "1");
                } else {
                    dy.set(I_FEND_STATUS, "0");
                }
                SYSTEMCONFIG_HELPER.updateDataOne(dy);
            }
        }
    }
}
