/*
 * Stops the workflow of the selected tasks inside the operation transaction, through
 * DisRepTaskApplicationService.stopTaskWorkFlow.
 */
package kd.sihc.soebs.opplugin.disreptask;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRCoreBaseBillOp;
import kd.sihc.soebs.business.application.service.disreptask.DisRepTaskApplicationService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

public final class TaskWFAbortOp extends HRCoreBaseBillOp {

    private static final DisRepTaskApplicationService SERVICE = ServiceFactory
            .getService(DisRepTaskApplicationService.class);

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        DynamicObject[] tasks = args.getDataEntities();

        // The call's result is not checked, and this plugin never cancels the operation, so
        // failure shows only if the service throws.
        SERVICE.stopTaskWorkFlow(tasks);
    }

}
