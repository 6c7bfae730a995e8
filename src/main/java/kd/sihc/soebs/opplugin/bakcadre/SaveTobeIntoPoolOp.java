/*
 * Saves to-be-into-pool information by handing the operation's first data entity to
 * TobeIntoPoolFileDomainService.updateTobeIntoPoolInfo inside the transaction, using a service
 * fetched once and shared by all instances.
 */
package kd.sihc.soebs.opplugin.bakcadre;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soebs.business.domain.bakcadre.TobeIntoPoolFileDomainService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * <p> Description: 保存入库api </p>
 */
public final class SaveTobeIntoPoolOp extends HRDataBaseOp {
    private static final TobeIntoPoolFileDomainService tobeIntoPoolFileDomainService = ServiceFactory
        .getService(TobeIntoPoolFileDomainService.class);

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs event) {
        // Only the first entity is processed; any further entities in the same operation are not
        // passed on.
        DynamicObject info = event.getDataEntities()[0];
        tobeIntoPoolFileDomainService.updateTobeIntoPoolInfo(info);
    }
}
