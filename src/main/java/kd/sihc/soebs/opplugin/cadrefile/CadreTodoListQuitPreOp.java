/*
 * Loads operatestatus for the selected to-do records and attaches the shared cadre to-do
 * validator, so this status-setting step runs only on records that validator accepts.
 */
package kd.sihc.soebs.opplugin.cadrefile;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soebs.opplugin.validator.cadrefile.CadreTodoListCommonValidator;

/**
 * @Description: 待办事项列表反馈离任设置状态op
 */
public final class CadreTodoListQuitPreOp extends HRDataBaseOp {
    @Override
    public void onPreparePropertys(final PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // This is the only field added here for loading.
        e.getFieldKeys().add("operatestatus");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new CadreTodoListCommonValidator());
    }
}
