/*
 * Adds filestatus to the fields loaded for this bill operation, on top of those the base class
 * prepares.
 */
package kd.sihc.soebs.opplugin.bakcadre;

import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRCoreBaseBillOp;

public final class EnterPtyCmmteInfoPreOp extends HRCoreBaseBillOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().add("filestatus");
    }
}
