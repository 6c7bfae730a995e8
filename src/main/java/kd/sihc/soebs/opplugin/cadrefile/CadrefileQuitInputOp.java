/*
 * Loads businessstatus, cadreFileId and person.name for the quit-input operation, and adds no
 * validators beyond those of HRDataBaseOp.
 */
package kd.sihc.soebs.opplugin.cadrefile;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

/**
 * @Description: 档案处理字段离任录入Op
 */
public  final class CadrefileQuitInputOp extends HRDataBaseOp {
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // The override only delegates, so validation is whatever the base class adds.
        super.onAddValidators(e);
    }

    @Override
    public void onPreparePropertys(final PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().add("businessstatus");
        e.getFieldKeys().add("cadreFileId");
        e.getFieldKeys().add("person.name");
    }
}
