/*
 * Sets every entity's status field to "A" when the operation transaction begins, after the parent
 * HR base operation handling has run.
 */
package kd.sihc.soebs.opplugin.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

/**
 * @description: 基础数据保存单据状态
 */
public final class BaseDataStatusSaveOp extends HRDataBaseOp {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        for (DynamicObject dataEntity : e.getDataEntities()) {
            dataEntity.set("status","A");
        }
    }
}
