/*
 * Rejects the selected tasks with the reason from "variable_rejectreason", using
 * DisRepTaskApplicationService.repulseAllTask. Nothing is stored in the operation option.
 */
package kd.sihc.soebs.opplugin.disreptask;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRCoreBaseBillOp;
import kd.sihc.soebs.business.application.service.disreptask.DisRepTaskApplicationService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

public final class TaskRepulseOp extends HRCoreBaseBillOp {

    private static final DisRepTaskApplicationService SERVICE = ServiceFactory
            .getService(DisRepTaskApplicationService.class);

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        DynamicObject[] tasks = args.getDataEntities();
        // May be null if the caller did not set the variable, and it is passed on unchanged.
        String rejectReason = this.getOption().getVariableValue("variable_rejectreason");

        List<DynamicObject> records = SERVICE.repulseAllTask(tasks, rejectReason);
        // Only a null list cancels. The returned records are not used otherwise, and a non-null
        // result lets the operation go on.
        if (records == null) {
            args.setCancelOperation(true);
        }
    }

}
