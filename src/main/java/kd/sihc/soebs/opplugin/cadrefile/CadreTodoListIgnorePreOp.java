/*
 * Loads the operatestatus field of each selected to-do record and attaches the shared cadre to-do
 * validator, so the operation goes ahead only for records that validator accepts.
 */
package kd.sihc.soebs.opplugin.cadrefile;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soebs.opplugin.validator.cadrefile.CadreTodoListCommonValidator;

/**
 * @Description: 待办事项列表忽略op
 */
public final class CadreTodoListIgnorePreOp extends HRDataBaseOp {
    @Override
    public void onPreparePropertys(final PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // Without this key the field is not among those loaded for the operation's records.
        e.getFieldKeys().add("operatestatus");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new CadreTodoListCommonValidator());
    }
}
