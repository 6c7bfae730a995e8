/*
 * Stops the selected solutions with a reason taken from "variable_stopreason". It uses one of two
 * service calls, chosen by the option variable "isRecursiveAllSolution". All bill fields are
 * loaded first. The returned task list is stored Base64-serialized under "SOEHRR_DISREP_TASK", and
 * a null result cancels the operation.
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
import kd.sihc.soebs.common.util.EntityFieldUtils;

public final class SolutionStopOp extends HRCoreBaseBillOp {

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
        String stopReason = this.getOption().getVariableValue("variable_stopreason");
        String isRecursiveAllSolution = this.getOption().getVariableValue("isRecursiveAllSolution");

        List<DynamicObject> fillTasks = null;
        // The recursive path runs only when the variable's value is exactly the string
        // "isRecursiveAllSolution". Any other value, or null, falls to stopSolutions. For example,
        // "true" takes the non-recursive path.
        if ("isRecursiveAllSolution".equals(isRecursiveAllSolution)) {
            fillTasks = SERVICE.stopRecursiveSolutions(solutions, stopReason);
        } else {
            fillTasks = SERVICE.stopSolutions(solutions, stopReason);
        }
        // Both paths share this check: null cancels the operation, while an empty list is still
        // stored.
        if (fillTasks == null) {
            args.setCancelOperation(true);
            return;
        }
        this.getOption().setVariableValue("SOEHRR_DISREP_TASK", SerializationUtils.serializeToBase64(fillTasks));
    }

}
