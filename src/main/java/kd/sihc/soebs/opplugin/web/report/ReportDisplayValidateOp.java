/*
 * Data operation that adds ReportDisplayaliasValidator when validators are registered.
 */
package kd.sihc.soebs.opplugin.web.report;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

/**
 * Description: 报表显示别名校验操作
 *
 */
public final class ReportDisplayValidateOp extends HRDataBaseOp {


    @Override
    public void onAddValidators(final AddValidatorsEventArgs args)  {
        // The validator is added here without calling the base method first.
        args.addValidator(new ReportDisplayaliasValidator());
    }
}
