/*
 * Finishes the selected solutions and the solutions under them, through
 * DisRepTaskApplicationService.finishRecursiveSolutions. All bill fields are loaded first so the
 * service gets complete entities. The finish reason comes from the option variable
 * "variable_stopreason". The resulting task list is passed on through the "SOEHRR_DISREP_TASK"
 * option variable, and a null result cancels the operation.
 */
package kd.sihc.soebs.opplugin.disreptask;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRCoreBaseBillOp;
import kd.sihc.soebs.business.application.service.disreptask.DisRepTaskApplicationService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.disreptask.DisRepSolutionConstants;
import kd.sihc.soebs.common.util.EntityFieldUtils;

public final class SolutionFinishOp extends HRCoreBaseBillOp implements DisRepSolutionConstants {

    /**
     * A shared static instance, resolved once when the class loads.
     */
    private static final DisRepTaskApplicationService SERVICE = ServiceFactory
            .getService(DisRepTaskApplicationService.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        String billEntityTypeName = this.billEntityType.getName();
        e.getFieldKeys().addAll(EntityFieldUtils.getAllFields(billEntityTypeName));
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        DynamicObject[] solutions = args.getDataEntities();
        // If the caller did not set "variable_stopreason", this may be null, and it is passed to
        // the service as is.
        String stopReason = this.getOption().getVariableValue("variable_stopreason");

        List<DynamicObject> tasks = SERVICE.finishRecursiveSolutions(solutions, stopReason);
        // A null result means the service refused the finish, so the operation is cancelled and no
        // tasks are stored. An empty list does not cancel.
        if (tasks == null) {
            args.setCancelOperation(true);
            return;
        }
        // Uses the same "SOEHRR_DISREP_TASK" key as the publish and stop operations, in Base64
        // form.
        this.getOption().setVariableValue("SOEHRR_DISREP_TASK", SerializationUtils.serializeToBase64(tasks));
    }

}
