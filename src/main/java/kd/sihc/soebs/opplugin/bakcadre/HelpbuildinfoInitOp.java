/*
 * Initializes help-build info records by attaching the employee whose number matches each record's
 * number. It loads every field of soebs_helpbuildinfo_init and registers
 * HelpbuildinfoInitValidator. Inside the transaction it queries employees for all numbers in one
 * batch and sets the employee field on each matching entity.
 */
package kd.sihc.soebs.opplugin.bakcadre;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soebs.business.infrastructure.client.IEmployeeWrapperService;
import kd.sihc.soebs.common.util.EntityFieldUtils;
import kd.sihc.soebs.opplugin.validator.bakcadre.HelpbuildinfoInitValidator;

public final class HelpbuildinfoInitOp extends HRDataBaseOp {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().addAll(EntityFieldUtils.getAllFields("soebs_helpbuildinfo_init"));
    }
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new HelpbuildinfoInitValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        // Numbers are collected first so that employees are fetched in a single batch query rather
        // than once per entity.
        List<String> numbers = Arrays.stream(e.getDataEntities()).map(dataEntity -> dataEntity.getString("number")).collect(Collectors.toList());
        Map<String, DynamicObject> employeeByNums = IEmployeeWrapperService.getInstance().queryEmployeeByNums4Map(numbers);
        for (DynamicObject dataEntity : e.getDataEntities()) {
            String number = dataEntity.getString("number");
            DynamicObject employee = employeeByNums.get(number);
            // A record whose number has no matching employee is left unchanged rather than
            // failing; with numbers A and B where only A is found, only the A record gets an
            // employee.
            if (HRObjectUtils.isEmpty(employee)) {
                continue;
            }
            dataEntity.set("employee",employee);
        }
    }

}
