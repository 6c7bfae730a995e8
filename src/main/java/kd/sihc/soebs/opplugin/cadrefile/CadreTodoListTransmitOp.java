/*
 * Loads operatestatus for the selected to-do records and adds the shared cadre to-do validator, so
 * the transfer-out step runs only on records that validator accepts.
 */
package kd.sihc.soebs.opplugin.cadrefile;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soebs.opplugin.validator.cadrefile.CadreTodoListCommonValidator;

/**
 * @Description: 待办列表待转出op
 */
public  final class CadreTodoListTransmitOp  extends HRDataBaseOp {
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new CadreTodoListCommonValidator());
    }

    @Override
    public void onPreparePropertys(final PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // This is the only field this operation adds to the loaded set.
        e.getFieldKeys().add("operatestatus");
    }

}
