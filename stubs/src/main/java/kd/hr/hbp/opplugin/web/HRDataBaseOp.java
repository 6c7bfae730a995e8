// Stand-in for the host platform: see the class comment below.
package kd.hr.hbp.opplugin.web;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;

/**
 * Stand-in for the host platform: the base of an operation plug-in. The host calls its events in the
 * order of the operation; each does nothing here until a plug-in overrides it.
 */
public abstract class HRDataBaseOp {

    protected DynamicObjectType billEntityType;

    private OperateOption option = new OperateOption();

    public void initialize(DynamicObjectType billEntityType, OperateOption option) {
        this.billEntityType = billEntityType;
        this.option = option;
    }

    public OperateOption getOption() {
        return option;
    }

    public void onPreparePropertys(PreparePropertysEventArgs e) {
    }

    public void onAddValidators(AddValidatorsEventArgs e) {
    }

    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
    }

    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
    }

    public void endOperationTransaction(EndOperationTransactionArgs e) {
    }

    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
    }
}
