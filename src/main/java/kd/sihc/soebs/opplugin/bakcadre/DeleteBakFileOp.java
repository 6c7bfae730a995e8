/*
 * Handles the delete operation for bak cadre file records in two stages. Inside the operation
 * transaction it passes the selected entities to BakCadreApplicationService.deleteBakFile, then
 * invalidates to-do items keyed by each entity's global person id. After the transaction it
 * deletes the periods that are not yet closed for those persons, and passes the start dates that
 * call returns on to the removal of the latest added bak record. onPreparePropertys loads the
 * fields these steps read.
 */
package kd.sihc.soebs.opplugin.bakcadre;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soebs.business.application.service.bakcadre.BakCadreApplicationService;
import kd.sihc.soebs.business.domain.bakcadre.BakCadrePeroidService;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreRecordService;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreTodoListDomainService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * @Description   删除  op
 */
public final class DeleteBakFileOp extends HRDataBaseOp {
    @Override
    public void  onPreparePropertys(PreparePropertysEventArgs args){
        // employee.globalperson must be loaded because both transaction hooks read
        // employee.globalperson.id from every entity.
        args.getFieldKeys().add("employee.globalperson");
        args.getFieldKeys().add("businessstatus");
        args.getFieldKeys().add("initdatasource");
        args.getFieldKeys().add("boid");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs event) {
        DynamicObject[] dynamicObjects = event.getDataEntities();
        BakCadreApplicationService.deleteBakFile(Arrays.asList(dynamicObjects));
        BakCadreTodoListDomainService todoListDomainService =ServiceFactory.getService(BakCadreTodoListDomainService.class);
        todoListDomainService.invalidTodo(Arrays.stream(dynamicObjects).map(dy->dy.getLong("employee.globalperson.id")).collect(Collectors.toList()));

    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs event) {
        DynamicObject[] entities = event.getDataEntities();

        List<Long> globalPersonIds = new ArrayList<>(entities.length);
        Arrays.asList(entities).forEach(entity -> globalPersonIds.add(entity.getLong("employee.globalperson.id")));

        // The period deletion has to run first, because its returned start dates per global person
        // id are the input to the record deletion below.
        Map<Long, Date> startDates=BakCadrePeroidService.deleteNoClosedPeroid(globalPersonIds);
        BakCadreRecordService.deleteLastestAddBakRecord(globalPersonIds,startDates);


    }


}
