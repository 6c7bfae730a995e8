/*
 * Discards cadre probation bills. Three fields are loaded, CadreProbationDiscardValidator is
 * registered, and then every entity's "bussinessstatus" is set to the DISCARDED code. The changed
 * entities are saved through CadreProbationBillServiceImpl in the same transaction.
 */
package kd.sihc.soebs.opplugin.probation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRCoreBaseBillOp;
import kd.sihc.soebs.business.domain.probation.CadreProbationBillServiceImpl;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.enums.ProbationBusinessStatusEnum;
import kd.sihc.soebs.opplugin.validator.probation.CadreProbationDiscardValidator;

public final class CadreProbationDiscardOp extends HRCoreBaseBillOp {

    /**
     * A static service instance shared by all plugin objects, taken from ServiceFactory.
     */
    private static final CadreProbationBillServiceImpl cadreProbationBillDomainService = ServiceFactory.getService(CadreProbationBillServiceImpl.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs evt) {
        super.onPreparePropertys(evt);
        // These keys keep the framework's spelling. "bussinessstatus" must be loaded because it is
        // written below, and the validator may read the other two.
        evt.getFieldKeys().add("bussinessstatus");
        evt.getFieldKeys().add("regluarresult");
        evt.getFieldKeys().add("empperson");

    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        // Registered after the base class validators. The status change below applies to the
        // entities that reach the transaction.
        e.addValidator(new CadreProbationDiscardValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs evt) {
        super.beginOperationTransaction(evt);
        DynamicObject[] needUpdateData = evt.getDataEntities();
        for (DynamicObject needUpdateDatum : needUpdateData) {
            // Only the status is changed. Other fields keep their loaded values.
            needUpdateDatum.set("bussinessstatus", ProbationBusinessStatusEnum.DISCARDED.getCode());
        }
        // The whole array is saved in one call after the loop, so each entity is saved with its
        // new status.
        cadreProbationBillDomainService.save(needUpdateData);
    }


}
