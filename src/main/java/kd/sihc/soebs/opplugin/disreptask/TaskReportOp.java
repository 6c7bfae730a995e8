/*
 * A report operation on tasks that adds nothing of its own inside the transaction and only defers
 * to the base class.
 */
package kd.sihc.soebs.opplugin.disreptask;

import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRCoreBaseBillOp;

public final class TaskReportOp extends HRCoreBaseBillOp {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
    }
}
